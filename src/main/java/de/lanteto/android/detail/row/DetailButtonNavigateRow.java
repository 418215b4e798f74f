package de.lanteto.android.detail.row;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import de.lanteto.android.R;
import de.lanteto.android.app.BaseFragmentActivityWeakReference;
import de.lanteto.android.app.LantetoApplication;
import de.lanteto.android.data.searchresult.SearchResultItemEntry;
import de.lanteto.android.net.roa.ROAManager;
import de.lanteto.android.tracking.GoogleAnalyticsTracking;
import de.lanteto.android.utils.SystemUtils;

/**
 * Action row that starts navigation to the entry's address and records the action for tracking.
 */
public class DetailButtonNavigateRow extends DetailSimpleTextActionRow {

    private SearchResultItemEntry.EntryAddress mAddress;
    private String mGoogleAnalyticsPage;

    /* Tracking */
    private String mEntryId;

    public DetailButtonNavigateRow(String entryId, SearchResultItemEntry.EntryAddress address, String googleAnalyticsPage) {
        this.mEntryId = entryId;
        this.mAddress = address;
        mGoogleAnalyticsPage = googleAnalyticsPage;
    }

    /**
     * Text and icon come from the application context, so they do not depend on the activity still
     * being alive.
     */
    @Override
    public String getText() {
        return LantetoApplication.getComponent().context().getApplicationContext().getResources().getString(R.string.detail_action_navigate);
    }

    @Override
    public Drawable getIconDrawable() {
        return ContextCompat.getDrawable(LantetoApplication.getComponent().context().getApplicationContext(), R.drawable.detail_view_route);
    }

    @Override
    public void onItemClick(BaseFragmentActivityWeakReference baseFragmentActivityWeakReference) {
        // Navigation is started before the accessibility check and independently of it. The
        // address must be non-null here.
        SystemUtils.startNavigation(baseFragmentActivityWeakReference, mAddress.longitude, mAddress.latitude);

        /*
         * Tracking
         */
        if (baseFragmentActivityWeakReference.isActivityAccessible()) {
            // Both tracking calls are sent only while the activity is accessible.
            ROAManager.sendAction(ROAManager.ROAAction.ROA_ACTION_NAVIGATION, mEntryId);
            GoogleAnalyticsTracking.getInstance().sendGoogleTagEvent(mGoogleAnalyticsPage, "entry-event",
                    "navigation");
        }
    }

    @Override
    public int getBackgroundColorResource() {
        return R.color.sysWhite;
    }

}
