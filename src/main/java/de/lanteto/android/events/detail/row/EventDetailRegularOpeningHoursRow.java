/*
 * Shows the location's regular opening hours under a localized title. It adds the item only when
 * the text is present, and it keeps the parent's divider and background.
 */
package de.lanteto.android.events.detail.row;

import de.lanteto.android.R;
import de.lanteto.android.app.LantetoApplication;
import de.lanteto.android.data.events.EventLocationItem;
import de.lanteto.android.utils.StringUtils;

public class EventDetailRegularOpeningHoursRow extends EventDetailTextAbstractRow {

    public EventDetailRegularOpeningHoursRow(EventLocationItem eventLocationItem) {
        String regularOpeningHours = eventLocationItem.getRegularOpeningHours();
        if (!StringUtils.isNullOrEmpty(regularOpeningHours, true)) {
            addItem(new EventDetailTextRow(null, regularOpeningHours));
        }
    }

    @Override
    protected String getTitle() {
        return LantetoApplication.getComponent().context().getApplicationContext().getResources().getString(R.string.event_detail_item_regular_opening_hours);
    }
}
