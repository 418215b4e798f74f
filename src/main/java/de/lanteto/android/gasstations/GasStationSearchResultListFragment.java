/*
 * Gas-station list fragment of the shared search result screen: it builds the gas-station adapter
 * and opens a station's details from a list click or a map info window. Sorting can be switched
 * from an options menu item or from the toolbar button made in createTabletToolbar. Both controls
 * pass the same alternative sort type to the view model and send the same tracking event.
 * updateActionBarButtons shows them only when sorting can change the list. Before details open,
 * the current search result is stored. On tablet layouts the details open in this activity's
 * fragment container, otherwise in a separate activity.
 */
package de.lanteto.android.gasstations;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import de.lanteto.android.R;
import de.lanteto.android.data.gasstations.GasStation;
import de.lanteto.android.data.gasstations.SortType;
import de.lanteto.android.data.searchresult.SearchResultItem;
import de.lanteto.android.gasstations.detail.GasStationDetailActivity;
import de.lanteto.android.gasstations.detail.GasStationDetailListFragment;
import de.lanteto.android.net.gasstations.GasStationsSearchQuery;
import de.lanteto.android.result.ResultListAdapter;
import de.lanteto.android.searchresult.ResultListItemInterface;
import de.lanteto.android.searchresult.SearchResultHolder;
import de.lanteto.android.searchresult.SearchResultListFragment;
import de.lanteto.android.tracking.GoogleAnalyticsTracking;
import de.lanteto.android.utils.DeviceUtils;

public class GasStationSearchResultListFragment extends SearchResultListFragment {

    private static final String LOG_TAG = GasStationSearchResultListFragment.class.getSimpleName();
    private static final String DETAIL_FRAGMENT_TAG = "GasStationSearchResultListFragment.DETAIL_FRAGMENT_TAG";
    private MenuItem mSortButton;

    private ImageButton mToolbarSortButton;
    /**
     * Error codes are compared by their hundreds: any code from 42200 to 42299, divided by 100,
     * gives this value.
     */
    private static int GRISU_NO_HITS_ERROR_CODE_PREFIX = 422;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.gas_stations_search_result_list_fragment_actions, menu);

        mSortButton = menu.findItem(R.id.gas_stations_search_result_list_fragment_action_switch_sorting);
        // The menu item exists only from this point on, so the button visibility is refreshed here
        // once it has been found.
        updateActionBarButtons();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        if (item.getItemId() == R.id.gas_stations_search_result_list_fragment_action_switch_sorting) {
            // The sort type passed here is always GASSTATION_DISTANCE; what toggling does with it
            // is up to the view model.
            mSearchResultActivityViewModel.toggleSortType(getAlternativeSortType());
            fireGoogleAnalyticEventOnSortTypeChanged();
            handled = true;
        } else {
            handled = false;
        }
        // Returning false lets other handlers process menu items this fragment does not own.
        return handled;
    }

    private void fireGoogleAnalyticEventOnSortTypeChanged() {
        GoogleAnalyticsTracking.getInstance().sendGoogleTagEvent("gas_station/result_list", "element", "sort");
    }

    @Override
    protected View createTabletToolbar(LayoutInflater layoutInflater) {
        LinearLayout toolbar = (LinearLayout) layoutInflater.inflate(R.layout.gas_stations_search_result_list_fragment_toolbar, null);

        mToolbarSortButton = (ImageButton) toolbar.findViewById(R.id.gas_stations_search_result_list_fragment_toolbar_sorting_button);
        mToolbarSortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSearchResultActivityViewModel.toggleSortType(getAlternativeSortType());
                fireGoogleAnalyticEventOnSortTypeChanged();
            }
        });

        return toolbar;
    }


    @Override
    protected void updateActionBarButtons() {
        // Sorting is offered only when the query's sort type is not GASSTATION_PRICE and the
        // adapter holds more than one entry, since zero or one entry has nothing to reorder. If
        // the menu item exists, only it is updated and the toolbar button is left as it is.
        if (mSortButton != null || mToolbarSortButton != null) {
            boolean isSortable = (mSearchResultActivityViewModel.getSearchQueryConfiguration() != null && SortType.GASSTATION_PRICE != mSearchResultActivityViewModel.getSearchQueryConfiguration().getSortType())
                    && (mSearchResultActivityViewModel.getCurrentAdapter() != null && mSearchResultActivityViewModel.getCurrentAdapter().getEntryCount() > 1);
            if(mSortButton != null){
                mSortButton.setVisible(isSortable);
            }else{
                if(isSortable){
                    mToolbarSortButton.setVisibility(View.VISIBLE);
                }else{
                    mToolbarSortButton.setVisibility(View.GONE);
                }
            }
        }
    }

    protected void startDetailActivity(GasStation gasStation) {
        Bundle extras = new Bundle();
        extras.putParcelable("detailEntry", gasStation);
        // The current search result is stored in SearchResultHolder first, so it is in place
        // whichever navigation path follows.
        SearchResultHolder.setCurrentSearchResult(mSearchResultActivityViewModel.getCurrentAdapter().getSearchResult());
        extras.putBoolean("isLocationBased", mSearchResultActivityViewModel.getSearchQueryConfiguration().isLocationBased());

        if (DeviceUtils.useTabletLayout()) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            FragmentManager fragmentManager = getFragmentManager();
            Fragment f = fragmentManager.findFragmentByTag(DETAIL_FRAGMENT_TAG);
            // An earlier detail fragment is removed in its own committed transaction and its back
            // stack entry is popped, so at most one fragment with this tag is present. A fresh
            // transaction is then begun for the new one.
            if (f != null) {
                transaction.remove(f);
                transaction.commit();

                transaction = getFragmentManager().beginTransaction();
                fragmentManager.popBackStack();
            }
            GasStationDetailListFragment gasStationDetailListFragment = new GasStationDetailListFragment();
            gasStationDetailListFragment.setArguments(extras);

            // The list is hidden rather than removed and the step goes on the back stack, so Back
            // pops the detail fragment and shows the list again.
            transaction.hide(this);
            transaction.add(getContainerId(), gasStationDetailListFragment, DETAIL_FRAGMENT_TAG);

            transaction.addToBackStack(null);
            transaction.commit();
        } else {
            // Without an accessible activity, no detail screen is started.
            if (getWeakReferenceForActivity().isActivityAccessible()) {
                //set extra for detail entry
                Intent intent = new Intent();
                intent.setClass(getWeakReferenceForActivity().get(), GasStationDetailActivity.class);
                intent.putExtras(extras);

                //start GasStationDetailActivity
                getWeakReferenceForActivity().get().startActivity(intent);
            }
        }
    }

    @Override
    public void onClickedItem(ResultListItemInterface item) {
        // Only station rows open details; other row types are ignored.
        if (item.getViewType() == ResultListAdapter.ItemViewType.GAS_STATION) {
            startDetailActivity(((GasStationSearchResultListItem) item).getGasStation());
        }
    }

    @Override
    public BaseAdapter createNewAdapter() {
        // When there is no switch-to-map button, -1 is passed as its size.
        return new GasStationSearchResultListAdapter(getWeakReferenceForActivity(), mSearchResultActivityViewModel.getSearchQueryConfiguration(), (getSwitchToMapButton() != null ? getSwitchToMapButton().getSize() : -1));
    }

    @Override
    protected Class getSearchQueryClass() {
        return GasStationsSearchQuery.class;
    }

    @Override
    protected SortType getAlternativeSortType() {
        return SortType.GASSTATION_DISTANCE;
    }

    @Override
    protected void sendGoogleAnalyticsEventOnNewRequestStarted() {
        GoogleAnalyticsTracking.getInstance().sendGoogleTagEvent("gas_station/result_list", "element", "more_result");
    }

    @Override
    protected void showErrorMessageOnSearchQueryErrorWithouAnyResults(String errorMessage, int errorCode) {
        // An error code in the 422xx range, for example 42201 / 100 = 422, also sends a no-result
        // tracking event. The message is shown in every case.
        if(errorCode/100 == GRISU_NO_HITS_ERROR_CODE_PREFIX) {
            GoogleAnalyticsTracking.getInstance().sendGoogleTagEvent("gas_station/result_list", "search", "no_result");
        }

        mSearchResultActivityViewModel.getCurrentAdapter().showErrorMessage(errorMessage);
    }

    @Override
    public void onMapFragmentInfoWindowClicked(SearchResultItem item) {
        // The map info window sends its own open-screen event and then runs the same detail flow
        // as a list click; the item is cast to GasStation.
        GoogleAnalyticsTracking.getInstance().sendGoogleTagOpenScreenEvent("gas_station/result_map/detail");
        startDetailActivity((GasStation) item);
    }

    @Override
    protected int getMapButtonVisibility() {
        // The map button is visible only when Google Play services are available and the adapter's
        // search result has items with a location; otherwise it is GONE.
        return (DeviceUtils.isGooglePlayServiceAvailable() && (mSearchResultActivityViewModel.getCurrentAdapter() != null)
                && (mSearchResultActivityViewModel.getCurrentAdapter().getSearchResult() != null
                && mSearchResultActivityViewModel.getCurrentAdapter().getSearchResult().hasLocationItems()) ? View.VISIBLE : View.GONE);
    }
}
