/*
 * Supplies the gas-station list fragment to the shared search result activity and sends an
 * open-screen tracking event each time the list or map is shown, including when the screen is
 * created.
 */
package de.lanteto.android.gasstations;

import android.os.Bundle;

import de.lanteto.android.searchresult.ResultListFragment;
import de.lanteto.android.searchresult.SearchResultActivity;
import de.lanteto.android.tracking.GoogleAnalyticsTracking;

public class GasStationSearchResultActivity extends SearchResultActivity {

    @Override
    public final ResultListFragment getResultListFragment() {
        return new GasStationSearchResultListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        GoogleAnalyticsTracking.getInstance().sendGoogleTagOpenScreenEvent("gas_station/result_list");
    }

    @Override
    public void switchToMapFragment() {
        // The event is sent only after the base class has switched the view.
        super.switchToMapFragment();
        GoogleAnalyticsTracking.getInstance().sendGoogleTagOpenScreenEvent("gas_station/result_map");
    }

    @Override
    public void switchToSearchResultListFragment() {
        super.switchToSearchResultListFragment();

        GoogleAnalyticsTracking.getInstance().sendGoogleTagOpenScreenEvent("gas_station/result_list");
    }

}
