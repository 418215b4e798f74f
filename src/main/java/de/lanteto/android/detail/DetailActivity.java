/*
 * Phone detail screen that plugs a DetailListFragment into the shared detail flow. It sends
 * tracking events whenever the user switches between the list and the map.
 */
package de.lanteto.android.detail;

import de.lanteto.android.data.searchresult.SearchResultItemEntry;
import de.lanteto.android.net.roa.ROAManager;
import de.lanteto.android.tracking.GoogleAnalyticsTracking;
import de.lanteto.android.utils.DeviceUtils;

public class DetailActivity extends BaseDetailActivity {

    private static final String LOG_TAG = DetailActivity.class.getSimpleName();

    public static final String ADD_ENTRY_TO_HISTORY_INTENT_PARAM = "addEntryToHistory";
    public static final String ALLOW_MEDIA_ENTRY_ADS_INTENT_PARAM = "allowMediaEntryAds";
    public static final String SEARCH_TRADE_LABEL_INTENT_PARAM = "searchTradeLabel";
    public static final String IS_OPENEND_FROM_FAVORITES = "DetailActivity.IS_OPENEND_FROM_FAVORITES";
    public static final String LAUNCH_PHOTO_UPLOAD_ON_RESUME_INTENT_PARAM = "DetailActivity.LAUNCH_PHOTO_UPLOAD_ON_RESUME_INTENT_PARAM";

    @Override
    public void switchToMapFragment() {
        super.switchToMapFragment();
        GoogleAnalyticsTracking.getInstance().sendGoogleTagOpenScreenEvent("detail_map");
        // The cast requires the shown entry to be a SearchResultItemEntry so that its id can be
        // sent with the map action.
        ROAManager.sendAction(ROAManager.ROAAction.ROA_ACTION_DETAIL_MAP, ((SearchResultItemEntry) mDetailEntry).getEntryId());
    }

    @Override
    public void switchToDetailListFragment() {
        super.switchToDetailListFragment();
        GoogleAnalyticsTracking.getInstance().sendGoogleTagOpenScreenEvent("detail");
    }

    @Override
    public BaseDetailListFragment getDetailListFragment() {
        return new DetailListFragment();
    }

    @Override
    public boolean allowsDetailOptions() {
        // Detail options are enabled only when the tablet layout is not in use.
        return !DeviceUtils.useTabletLayout();
    }
}
