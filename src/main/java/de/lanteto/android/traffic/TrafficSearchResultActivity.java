/*
 * Shows traffic search results by reusing the generic search result activity, which is given a
 * traffic list fragment. An analytics open-screen event is sent on creation and on each switch
 * between the list and the map, so both entry paths to the list report the same
 * "traffic/result_list" screen.
 */
package de.lanteto.android.traffic;

import android.os.Bundle;

import de.lanteto.android.searchresult.ResultListFragment;
import de.lanteto.android.searchresult.SearchResultActivity;
import de.lanteto.android.tracking.GoogleAnalyticsTracking;

/**
 * Search result activity
 */
public class TrafficSearchResultActivity extends SearchResultActivity {
    /**
     * Key of an optional street in the list fragment's arguments; the fragment reads it in
     * onCreate to scroll to that street's header and removes it once it has scrolled.
     */
    public static final String WIDGET_TRAFFIC_STREET_INTENT_PARAM = "widgetTrafficStreetIntentParam";

    /* (non-Javadoc)
     * @see de.lanteto.android.searchresult.SearchResultActivity#getResultListFragment()
     */
    @Override
    protected ResultListFragment getResultListFragment() {
        // The base activity calls this to get its list fragment, and each call builds a new
        // instance.
        return new TrafficSearchResultListFragment();
    }

    /* (non-Javadoc)
     * @see android.support.v4.app.FragmentActivity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs the base setup first, so the event is sent only once the activity is created.
        super.onCreate(savedInstanceState);

        // send tracking request
        GoogleAnalyticsTracking.getInstance().sendGoogleTagOpenScreenEvent("traffic/result_list");
    }

    /* (non-Javadoc)
     * @see de.lanteto.android.searchresult.SearchResultActivity#switchToMapFragment()
     */
    @Override
    public void switchToMapFragment() {
        // The map event is sent after the base switch has run, so it reports the screen now
        // visible.
        super.switchToMapFragment();

        // send tracking request
        GoogleAnalyticsTracking.getInstance().sendGoogleTagOpenScreenEvent("traffic/result_map");
    }


    /* (non-Javadoc)
     * @see de.lanteto.android.searchresult.SearchResultActivity#switchToSearchResultListFragment()
     */
    @Override
    public void switchToSearchResultListFragment() {
        // Uses the same screen name as onCreate, so the list counts the same whether it is opened
        // or switched back to.
        super.switchToSearchResultListFragment();

        // send tracking request
        GoogleAnalyticsTracking.getInstance().sendGoogleTagOpenScreenEvent("traffic/result_list");
    }
}
