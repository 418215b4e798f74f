/*
 * Hosts the event search results: the base activity receives an EventListFragment as its list, and
 * each time the list or map view is opened a screen-open tracking event is sent.
 */
package de.lanteto.android.events;

import android.os.Bundle;

import de.lanteto.android.searchresult.ResultListFragment;
import de.lanteto.android.searchresult.SearchResultActivity;
import de.lanteto.android.tracking.GoogleAnalyticsTracking;

public class EventListActivity
    extends SearchResultActivity
{
    @Override
    protected ResultListFragment getResultListFragment()
    {
        return new EventListFragment();
    }

    @Override public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        GoogleAnalyticsTracking.getInstance().sendGoogleTagOpenScreenEvent("events/result_list");
    }

    @Override
    public void switchToMapFragment()
    {
        super.switchToMapFragment();
        // The tracking event is sent only after the base class has switched views. The list screen
        // name matches the one sent on creation, so both ways of reaching the list report the same
        // screen.
        GoogleAnalyticsTracking.getInstance().sendGoogleTagOpenScreenEvent("events/result_map");
    }

    @Override
    public void switchToSearchResultListFragment()
    {
        super.switchToSearchResultListFragment();
        GoogleAnalyticsTracking.getInstance().sendGoogleTagOpenScreenEvent("events/result_list");
    }
}
