/*
 * Shows the location's primary phone number beside a call icon, with no title. A click logs an
 * analytics event and then starts a phone call to that number through the activity reference
 * passed in by the caller. The location item is kept so the click handler can read the number
 * again later.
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

public class EventDetailPhoneNumberRow extends EventDetailTextAbstractRow {

    private EventLocationItem mEventLocationItem = null;

    public EventDetailPhoneNumberRow(EventLocationItem eventLocationItem) {
        mEventLocationItem = eventLocationItem;

        // The icon bitmap is decoded only when there is a number to show.
        if (!StringUtils.isNullOrEmpty(mEventLocationItem.getPrimaryPhoneNumberString(), true)) {
            Bitmap bitmap = BitmapFactory.decodeResource(LantetoApplication.getComponent().context().getApplicationContext().getResources(), R.drawable.detail_view_call);

            addItem(new EventDetailTextRow(bitmap, mEventLocationItem.getPrimaryPhoneNumberString()));
        }
    }

    @Override
    protected String getTitle() {
        return null;
    }

    @Override
    public void onItemClick(
            BaseFragmentActivityWeakReference baseFragmentActivityWeakReference) {
        // The tracking event is sent before the call is started.
        GoogleAnalyticsTracking.getInstance().sendGoogleTagEvent(
                "events/detail",
                "entry-event", "call");
        SystemUtils.initPhoneCall(baseFragmentActivityWeakReference, mEventLocationItem.getPrimaryPhoneNumberString());
    }

    @Override
    public boolean isClickable() {
        // Returns true regardless of whether a number item was added. With no item, the parent
        // returns no view for this row.
        return true;
    }
}
