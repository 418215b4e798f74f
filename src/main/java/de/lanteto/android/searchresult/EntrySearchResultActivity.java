/*
 * A search result screen that supplies the entry list fragment to its parent and sends a
 * screen-open analytics event on creation and on each switch between list and map.
 */
package de.lanteto.android.searchresult;

import android.os.Bundle;

import de.lanteto.android.tracking.GoogleAnalyticsTracking;

public class EntrySearchResultActivity extends SearchResultActivity {

    @Override
    public final ResultListFragment getResultListFragment() {
        return new EntrySearchResultListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GoogleAnalyticsTracking.getInstance().sendGoogleTagOpenScreenEvent("result_list");
    }

    @Override
    public void switchToMapFragment() {
        super.switchToMapFragment();
        GoogleAnalyticsTracking.getInstance().sendGoogleTagOpenScreenEvent("result_map");
    }

    @Override
    public void switchToSearchResultListFragment() {
        super.switchToSearchResultListFragment();
        GoogleAnalyticsTracking.getInstance().sendGoogleTagOpenScreenEvent("result_list");
    }
}
