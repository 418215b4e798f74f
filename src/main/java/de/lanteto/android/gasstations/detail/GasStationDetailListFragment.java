/*
 * Detail list fragment for a gas station. It supplies the gas station adapter, the view model
 * class and the tracking hooks. When the activity is created and the item can be shown on a map,
 * it starts a quick search at the station's coordinates and shows the first result as a media
 * entry. The running query is held in mMediaEntrySearchQuery. The field is cleared when the query
 * finishes or fails, and the query is cancelled and cleared in onDetach and onDestroy. On creation
 * the change-entry controls are hidden.
 */
package de.lanteto.android.gasstations.detail;

import android.location.Location;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import de.lanteto.android.data.gasstations.GasStation;
import de.lanteto.android.data.searchresult.SearchResultAbstract;
import de.lanteto.android.data.searchresult.SearchResultItemEntry;
import de.lanteto.android.detail.BaseDetailListAdapter;
import de.lanteto.android.detail.BaseDetailListFragment;
import de.lanteto.android.detail.viewmodel.DetailListFragmentViewModel;
import de.lanteto.android.net.roa.ROAManager;
import de.lanteto.android.net.search.QuickSearchQueryConfiguration;
import de.lanteto.android.net.search.SearchQuery;
import de.lanteto.android.net.search.StandardSearchQuery;
import de.lanteto.android.utils.DeviceUtils;

/**
 * gas station detail fragment.
 */
public class GasStationDetailListFragment extends BaseDetailListFragment implements SearchQuery.OnSearchQueryFinishedListener {

    /**
     * Non-null only while a media entry query is running.
     */
    private StandardSearchQuery mMediaEntrySearchQuery = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (mDetailListFragmentViewModel.getSearchResultItem().isShowableInMap()) {
            // Only the coordinates of this Location are used; the provider string is a label.
            Location searchLocation = new Location("reverseGeocoded");
            searchLocation.setLongitude(mDetailListFragmentViewModel.getSearchResultItem().getLongitude());
            searchLocation.setLatitude(mDetailListFragmentViewModel.getSearchResultItem().getLatitude());

            // Any earlier query is cancelled before it is replaced, so at most one query stays
            // referenced.
            if (mMediaEntrySearchQuery != null) {
                mMediaEntrySearchQuery.cancelQuery();
            }

            // Only the first result of this quick search is used, in onSearchQueryFinished.
            QuickSearchQueryConfiguration config = new QuickSearchQueryConfiguration(searchLocation, "y3AppInterestAll", 1, null, true);

            mMediaEntrySearchQuery = new StandardSearchQuery(config, this);
            mMediaEntrySearchQuery.start();
        }

        if (mToolbarChangeEntryButton != null) {
            mToolbarChangeEntryButton.setVisibility(View.INVISIBLE);
        }

        // The ROA info action is sent on first creation only, not again when the fragment is
        // rebuilt from saved state.
        if(savedInstanceState == null) {
            ROAManager.sendAction(ROAManager.ROAAction.ROA_ACTION_DETAIL_INFO, ((GasStation) mDetailListFragmentViewModel.getSearchResultItem()).getEntryId());
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        mChangeEntryButton.setVisible(false);
    }

    @Override
    protected boolean isEntryNavigationEnabled() {
        return true;
    }

    @Override
    public void onSearchQueryFinished(SearchResultAbstract result) {
        // The field is cleared first, so a later onDetach or onDestroy does not cancel a query
        // that has already finished. An empty result shows nothing, and a first item is expected
        // to be a SearchResultItemEntry.
        mMediaEntrySearchQuery = null;
        if (result.getItemCount() > 0) {
            SearchResultItemEntry mediaEntry = (SearchResultItemEntry) result.getItem(0);
            showMediaEntry(mediaEntry);
        }
    }

    @Override
    public void onSearchQueryError(String errorDetails, int errorCode) {
        mMediaEntrySearchQuery = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (mMediaEntrySearchQuery != null) {
            mMediaEntrySearchQuery.cancelQuery();
            mMediaEntrySearchQuery = null;
        }
    }

    @Override
    public void onDestroy() {
        // The query is cancelled before the base teardown runs.
        if (mMediaEntrySearchQuery != null) {
            mMediaEntrySearchQuery.cancelQuery();
            mMediaEntrySearchQuery = null;
        }

        super.onDestroy();
    }

    @Override
    protected BaseDetailListAdapter getDetailListAdapter() {
        // The adapter needs the item as a GasStation, so the view model must hold one.
        return new GasStationDetailListAdapter(this, (GasStation) mDetailListFragmentViewModel.getSearchResultItem(), mQueryConfiguration);
    }

    @Override
    protected String getGoogleAnalyticsPage() {
        return "gas_station/result_list/detail";
    }

    @Override
    public boolean allowsDetailOptions() {
        return !DeviceUtils.useTabletLayout();
    }

    @Override
    protected Class<? extends DetailListFragmentViewModel> getViewModelClass() {
        return GasStationDetailListFragmentViewModel.class;
    }

    @Override
    protected void trackOpenMapEvent() {
        ROAManager.sendAction(ROAManager.ROAAction.ROA_ACTION_DETAIL_MAP, ((GasStation) mDetailListFragmentViewModel.getSearchResultItem()).getEntryId());
    }
}
