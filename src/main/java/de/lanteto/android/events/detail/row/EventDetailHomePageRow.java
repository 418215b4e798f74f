/*
 * Homepage row of the event detail list. It shows the location's website with a website icon and,
 * on tap, logs an analytics event and opens the address.
 */
package de.lanteto.android.events.detail.row;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import de.lanteto.android.R;
import de.lanteto.android.app.BaseFragmentActivityWeakReference;
import de.lanteto.android.app.LantetoApplication;
import de.lanteto.android.data.events.EventLocationItem;
import de.lanteto.android.tracking.GoogleAnalyticsTracking;
import de.lanteto.android.utils.StringUtils;
import de.lanteto.android.utils.SystemUtils;

public class EventDetailHomePageRow extends EventDetailTextAbstractRow
{
    private EventLocationItem mEventLocationItem = null;

    public EventDetailHomePageRow(EventLocationItem eventLocationItem)
    {
        super();
        mEventLocationItem = eventLocationItem;

        // The row gets a text item only when the website passes the StringUtils emptiness check;
        // the icon is decoded from app resources each time the row is built.
        if(!StringUtils.isNullOrEmpty(eventLocationItem.getWebsite(), true))
        {
            Bitmap bitmap = BitmapFactory.decodeResource(LantetoApplication.getComponent().context().getApplicationContext().getResources(), R.drawable.detail_view_website);
            addItem(new EventDetailTextRow(bitmap, eventLocationItem.getWebsite()));
        }
    }

    @Override
    protected String getTitle()
    {
        // Returns a null title, where the description row supplies a string resource.
        return null;
    }

    @Override
    public boolean isClickable()
    {
        return true;
    }

    @Override
    public void onItemClick(BaseFragmentActivityWeakReference baseFragmentActivityWeakReference)
    {
        // The click is tracked before the URL is opened from the location item's current website
        // value.
        GoogleAnalyticsTracking.getInstance().sendGoogleTagEvent("events/detail", "entry-event", "web");
        SystemUtils.openUrl(baseFragmentActivityWeakReference, mEventLocationItem.getWebsite());
    }

    @Override
    public int getBackgroundColorResource()
    {
        return R.color.sysWhite;
    }
}
