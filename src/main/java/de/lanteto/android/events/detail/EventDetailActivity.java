/*
 * Detail screen for a single event, built on BaseDetailActivity. It supplies
 * EventDetailListFragment as the list content and sends an analytics screen event each time the
 * base class switches between the map and the detail list.
 */
package de.lanteto.android.events.detail;

import de.lanteto.android.detail.BaseDetailActivity;
import de.lanteto.android.detail.BaseDetailListFragment;
import de.lanteto.android.tracking.GoogleAnalyticsTracking;
import de.lanteto.android.utils.DeviceUtils;

public class EventDetailActivity extends BaseDetailActivity
{
    public static final String EVENT_ITEM_INDEX_INTENT_PARAM = "eventItemIndexIntentParam";
    public EventDetailActivity()
    {
        super();
    }

    @Override
    public void switchToMapFragment()
    {
        super.switchToMapFragment();
        GoogleAnalyticsTracking.getInstance().sendGoogleTagOpenScreenEvent("events/detail_map");
    }

    @Override
    public void switchToDetailListFragment()
    {
        super.switchToDetailListFragment();
        GoogleAnalyticsTracking.getInstance().sendGoogleTagOpenScreenEvent("events/detail");
    }

    @Override
    public BaseDetailListFragment getDetailListFragment()
    {
        return new EventDetailListFragment();
    }

    @Override
    public boolean allowsDetailOptions()
    {
        // Detail options are offered only in phone layout, matching
        // EventDetailListFragment.allowsDetailOptions.
        return !DeviceUtils.useTabletLayout();
    }
}
