/*
 * Shows the detail rows for one traffic item. When that item can be shown on a map, it also runs a
 * location search around the item and shows the first result as a media entry. The running query
 * is kept in one field. It is cancelled on detach or destroy and cleared when the query finishes
 * or fails. The options menu offers a map button only when the hosting activity can switch to the
 * map and Google Play services are available; pressing it asks the activity to switch.
 */
package de.lanteto.android.traffic.detail;

import android.location.Location;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import de.lanteto.android.R;
import de.lanteto.android.data.searchresult.SearchResultAbstract;
import de.lanteto.android.data.searchresult.SearchResultItemEntry;
import de.lanteto.android.data.traffic.Traffic;
import de.lanteto.android.detail.BaseDetailListAdapter;
import de.lanteto.android.detail.BaseDetailListFragment;
import de.lanteto.android.detail.ToDetailMapFragmentSwitcher;
import de.lanteto.android.detail.viewmodel.DetailListFragmentViewModel;
import de.lanteto.android.net.search.QuickSearchQueryConfiguration;
import de.lanteto.android.net.search.SearchQuery;
import de.lanteto.android.net.search.StandardSearchQuery;
import de.lanteto.android.utils.DeviceUtils;

/**
 * Traffic detail fragment showing the traffic detail list.
 */
public class TrafficDetailListFragment extends BaseDetailListFragment implements
        SearchQuery.OnSearchQueryFinishedListener {
    /**
     * Non-null only while the media search is in flight; finish, error, detach and destroy set it
     * back to null.
     */
    private StandardSearchQuery mMediaEntrySearchQuery = null;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // load a corresponding media entry
        if (mDetailListFragmentViewModel.getSearchResultItem().isShowableInMap()) {
            // setup and start the loading query
            Location searchLocation = new Location("reverseGeocoded");
            // The search is centred on the item's own longitude and latitude; the provider string
            // passed to Location is only a label.
            searchLocation.setLongitude(mDetailListFragmentViewModel.getSearchResultItem().getLongitude());
            searchLocation.setLatitude(mDetailListFragmentViewModel.getSearchResultItem().getLatitude());

            // Cancels a query left from an earlier call, so only one search can deliver results to
            // this fragment.
            if (null != mMediaEntrySearchQuery) {
                mMediaEntrySearchQuery.cancelQuery();
            }

            QuickSearchQueryConfiguration config = new QuickSearchQueryConfiguration(searchLocation, "y3AppInterestAll",
                    Integer.valueOf(1), null, true);
            // This fragment is the listener, so the outcome arrives in onSearchQueryFinished or
            // onSearchQueryError.
            mMediaEntrySearchQuery = new StandardSearchQuery(config, this);
            mMediaEntrySearchQuery.start();

            // The options menu, and with it the map button, is enabled only for items that can be
            // shown on a map.
            setHasOptionsMenu(true);
        }

        // hide the change entry button
        if (null != mToolbarChangeEntryButton) {
            // INVISIBLE rather than GONE keeps the button's space in the toolbar layout.
            mToolbarChangeEntryButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears existing entries first, so only this fragment's actions remain.
        menu.clear();
        // show only to display map if google play services is available
        if (getWeakReferenceForActivity().get() instanceof ToDetailMapFragmentSwitcher &&
                DeviceUtils.isGooglePlayServiceAvailable()) {
            inflater.inflate(R.menu.traffic_detail_list_fragment_actions, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true only for the map action; every other item is reported as unhandled.
        boolean handlingEvent = false;

        // only handling button press on show map button
        if (item.getItemId() == R.id.traffic_detail_list_fragment_action_switch_to_map) {
            // The cast relies on the activity implementing ToDetailMapFragmentSwitcher, which
            // onCreateOptionsMenu checks before adding this item.
            if (getWeakReferenceForActivity().isActivityAccessible()) {
                ((ToDetailMapFragmentSwitcher) getWeakReferenceForActivity().get()).switchToMapFragment();
            }
            // The press counts as handled even when the activity is not accessible and no switch
            // happens.
            handlingEvent = true;
        }

        return handlingEvent;
    }

    @Override
    public void onSearchQueryFinished(SearchResultAbstract result) {
        // Cleared first, so onDetach and onDestroy do not cancel a query that has already
        // finished.
        mMediaEntrySearchQuery = null;

        if (result.getItemCount() > 0) {
            // Only the first result is used, and the cast expects the search to return
            // SearchResultItemEntry items.
            SearchResultItemEntry mediaEntry = (SearchResultItemEntry) result.getItem(0);

            // show the first media entry
            showMediaEntry(mediaEntry);
        }
    }

    @Override
    public void onSearchQueryError(String errorMessage, int errorCode) {
        mMediaEntrySearchQuery = null;
        // we simply ignore the error and do not show any image
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Cancelling here stops a pending result from arriving after detach; onDestroy repeats the
        // check for any query still set then.
        if (null != mMediaEntrySearchQuery) {
            mMediaEntrySearchQuery.cancelQuery();
            mMediaEntrySearchQuery = null;
        }
    }

    @Override
    public void onDestroy() {
        if (null != mMediaEntrySearchQuery) {
            mMediaEntrySearchQuery.cancelQuery();
            mMediaEntrySearchQuery = null;
        }
        super.onDestroy();
    }

    @Override
    protected BaseDetailListAdapter getDetailListAdapter() {
        // The item comes from the view model whose class getViewModelClass names, together with
        // the query configuration held by the base fragment.
        return new TrafficDetailListAdapter(this, (Traffic) mDetailListFragmentViewModel.getSearchResultItem(),
                mQueryConfiguration);
    }

    @Override
    protected String getGoogleAnalyticsPage() {
        return "traffic/result_list/detail";
    }

    @Override
    public boolean allowsDetailOptions() {
        return false;
    }

    @Override
    protected int getDetailMediaEntryRowHorizontalPaddingDimension() {
        return R.dimen.detail_list_item_horizontal_padding;
    }

    @Override
    protected Class<? extends DetailListFragmentViewModel> getViewModelClass() {
        return TrafficDetailListFragmentViewModel.class;
    }
}
