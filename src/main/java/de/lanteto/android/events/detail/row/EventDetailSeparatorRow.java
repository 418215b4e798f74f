/*
 * Uses the generic detail separator with the event detail list's horizontal padding.
 */
package de.lanteto.android.events.detail.row;

import de.lanteto.android.R;
import de.lanteto.android.detail.row.DetailSeparatorRow;

public class EventDetailSeparatorRow extends DetailSeparatorRow {

    public EventDetailSeparatorRow() {
        super();

        setHorizontalPaddingDimension(R.dimen.event_detail_list_item_horizontal_padding);
    }
}
