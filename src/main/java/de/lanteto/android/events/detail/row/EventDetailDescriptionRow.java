/*
 * Description section of the event detail list, titled with the event_detail_item_description
 * string and shown without a bottom divider.
 */
package de.lanteto.android.events.detail.row;

import de.lanteto.android.R;
import de.lanteto.android.app.LantetoApplication;
import de.lanteto.android.data.events.EventItemAbstract;
import de.lanteto.android.utils.StringUtils;

public class EventDetailDescriptionRow extends EventDetailTextAbstractRow
{

    @Override protected String getTitle()
    {
        return LantetoApplication.getComponent().context().getApplicationContext().getResources().getString(R.string.event_detail_item_description);
    }

    public EventDetailDescriptionRow(EventItemAbstract abstractEventItem)
    {
        // A text row is added only when the description passes the StringUtils emptiness check, so
        // an event without a description adds no item.
        if(!StringUtils.isNullOrEmpty(abstractEventItem.getDescription(), true))
        {
            addItem(new EventDetailTextRow(null, abstractEventItem.getDescription()));
        }
    }

    @Override
    protected boolean enableDivider()
    {
        return false;
    }

}
