/*
 * Hosts the traffic detail screen on top of the shared detail activity, supplying a traffic list
 * fragment and disabling detail options. On a fresh start it hides the map fragment, so the list
 * shows first. Each switch between list and map sends a screen-open analytics event naming the
 * screen now shown.
 */
package de.lanteto.android.traffic.detail;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import de.lanteto.android.detail.BaseDetailActivity;
import de.lanteto.android.detail.BaseDetailListFragment;
import de.lanteto.android.tracking.GoogleAnalyticsTracking;

/**
 * This class represents the detail activity for traffic entries.
 */
public class TrafficDetailActivity extends BaseDetailActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initially hide the map
        if (null == savedInstanceState && null != mMapFragment) {
            // Skipped when savedInstanceState is present, so the map's visibility is not reset on
            // recreation; also skipped when there is no map fragment.
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.hide(mMapFragment);
            transaction.commit();
        }
    }

    @Override
    public void switchToMapFragment() {
        super.switchToMapFragment();
        // The event is sent only after the base class has performed the switch.
        GoogleAnalyticsTracking.getInstance().sendGoogleTagOpenScreenEvent("traffic/result_list/detail_map");
    }

    @Override
    public void switchToDetailListFragment() {
        super.switchToDetailListFragment();
        GoogleAnalyticsTracking.getInstance().sendGoogleTagOpenScreenEvent("traffic/result_list/detail");
    }

    @Override
    public boolean allowsDetailOptions() {
        return false;
    }

    @Override
    public BaseDetailListFragment getDetailListFragment() {
        return new TrafficDetailListFragment();
    }
}
