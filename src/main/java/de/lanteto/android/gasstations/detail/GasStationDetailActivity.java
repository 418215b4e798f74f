/*
 * Shows one gas station in the shared detail screen and sends tracking calls on top of the base
 * behaviour. The list view comes from a GasStationDetailListFragment. Switching to the map,
 * switching to the list and loading a new entry each send a screen-open event to Google Analytics
 * after the base class has handled the call. The map switch also sends an ROA action. Detail
 * options are offered only when the tablet layout is not in use.
 */
package de.lanteto.android.gasstations.detail;

import de.lanteto.android.data.gasstations.GasStation;
import de.lanteto.android.data.searchresult.SearchResultItem;
import de.lanteto.android.detail.BaseDetailActivity;
import de.lanteto.android.detail.BaseDetailListFragment;
import de.lanteto.android.detail.ToDetailListFragmentSwitcher;
import de.lanteto.android.detail.ToDetailMapFragmentSwitcher;
import de.lanteto.android.net.roa.ROAManager;
import de.lanteto.android.tracking.GoogleAnalyticsTracking;
import de.lanteto.android.utils.DeviceUtils;

/**
 * gas station detail activity.
 */
public class GasStationDetailActivity extends BaseDetailActivity
        implements ToDetailMapFragmentSwitcher, ToDetailListFragmentSwitcher {

    @Override
    public void switchToMapFragment() {
        super.switchToMapFragment();
        GoogleAnalyticsTracking.getInstance().sendGoogleTagOpenScreenEvent("gas_station/result_list/detail_map");
        // The ROA call needs the entry id, so mDetailEntry must hold a GasStation when the map is
        // opened, or the cast fails.
        ROAManager.sendAction(ROAManager.ROAAction.ROA_ACTION_DETAIL_MAP, ((GasStation) mDetailEntry).getEntryId());
    }

    @Override
    public void switchToDetailListFragment() {
        super.switchToDetailListFragment();
        GoogleAnalyticsTracking.getInstance().sendGoogleTagOpenScreenEvent("gas_station/result_list/detail");
    }

    @Override
    public BaseDetailListFragment getDetailListFragment() {
        return new GasStationDetailListFragment();
    }

    @Override
    public void updateWithEntry(SearchResultItem detailEntry) {
        super.updateWithEntry(detailEntry);
        // This event is sent after the base update, on each entry shown through this method.
        GoogleAnalyticsTracking.getInstance().sendGoogleTagOpenScreenEvent("gas_station/detail/detail");
    }

    @Override
    public boolean allowsDetailOptions() {
        return !DeviceUtils.useTabletLayout();
    }
}
