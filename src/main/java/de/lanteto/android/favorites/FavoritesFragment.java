/*
 * Shows the user's recent history and saved favorites, read from the local database instead of a
 * network search, in the shared search-result list and map. Whenever the database reports a change
 * or the adapter asks for data, updateListAndMap rebuilds one result from up to three history
 * entries followed by all favorites. It hands that result to the adapter and, when the hosting
 * activity supports it, to the map. Tapping an entry or a map info window opens its details, and a
 * long press offers to delete it; queries, sorting, error messages and promotional entries are
 * switched off.
 */
package de.lanteto.android.favorites;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import de.lanteto.android.R;
import de.lanteto.android.app.BaseFragmentActivityWeakReference;
import de.lanteto.android.data.gasstations.SortType;
import de.lanteto.android.data.searchresult.SearchResultItem;
import de.lanteto.android.data.searchresult.SearchResultItemEntry;
import de.lanteto.android.database.DatabaseManager;
import de.lanteto.android.detail.DetailActivity;
import de.lanteto.android.detail.DetailListFragment;
import de.lanteto.android.net.search.SearchQuery;
import de.lanteto.android.net.search.SearchQueryConfiguration;
import de.lanteto.android.searchresult.ListMapFragmentHoster;
import de.lanteto.android.searchresult.SearchResultListAdapter;
import de.lanteto.android.searchresult.SearchResultListFragment;
import de.lanteto.android.searchresult.SearchResultListItemInterface;
import de.lanteto.android.tracking.GoogleAnalyticsTracking;
import de.lanteto.android.utils.DeviceUtils;
import de.lanteto.android.utils.LogWrapper;

import java.util.ArrayList;

public class FavoritesFragment extends SearchResultListFragment implements DatabaseManager.OnDatabaseChangedListener {

	private static final String LOG_TAG = FavoritesFragment.class.getSimpleName();

    /**
     * Factory method that creates a new instance of this FavoritesFragment
     *
     * @return new FavoritesFragment.
     */
    public static FavoritesFragment newInstance() {
        FavoritesFragment f = new FavoritesFragment();
        return f;
    }

    @Override
    protected SearchQuery getSearchQuery(SearchQueryConfiguration searchQueryConfiguration, SearchQuery.OnSearchQueryFinishedListener searchQueryPublisher) {
        // No network query exists for this screen; every row comes from DatabaseManager in
        // updateListAndMap.
        return null;
    }

    @Override
    protected SearchResultListAdapter getSearchResultListAdapter(BaseFragmentActivityWeakReference baseFragmentActivity,
                                                                 SearchResultListAdapter.OnDataNeededListener onDataNeededListener, int floatingMapButtonSize) {
        return new FavoritesListAdapter(baseFragmentActivity, onDataNeededListener, floatingMapButtonSize);
    }

    @Override
    protected void updateActionBarButtons() {
    }

    @Override
    protected SortType getAlternativeSortType() {
        return null;
    }

    @Override
    public void onClickedItem(SearchResultListItemInterface searchResultListItem) {
        // Only favorite and history rows open details; any other item type in the list is ignored
        // on click.
        if (searchResultListItem instanceof FavoritesListItemEntryFavorite || searchResultListItem instanceof FavoritesListItemEntryHistory) {
            SearchResultItemEntry searchResultItemEntry = ((FavoritesListItemEntryAbstract) searchResultListItem).getSearchResultItemEntry();
            startDetailActivity(searchResultItemEntry);
        }
    }

    @Override
    protected void showErrorMessageOnSearchQueryErrorWithouAnyResults(String message, int messageCode) {
        // error messages are not allowed in favorites or history
    }

    @Override
    protected View createTabletToolbar(LayoutInflater inflater) {
        return null;
    }

    @Override
    protected void onMapFragmentInfoWindowClicked(SearchResultItem searchResultItem) {
        // Assumes every map item was added from the FavoritesSearchResult built in
        // updateListAndMap and is an entry; any other item type here would throw a
        // ClassCastException.
        startDetailActivity((SearchResultItemEntry) searchResultItem);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(false);
        // Registers this fragment so that database edits, including deletions from the long-press
        // dialog, arrive as onFavoritesChanged or onHistoryChanged calls.
        DatabaseManager.getInstance().setOnDatabaseChangedListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        // Returning true consumes the long press, so no normal click fires as well. Every row is
        // cast to FavoritesListItemEntryAbstract, so the adapter must hold only such items.
        mStandardResultList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                FavoritesListItemEntryAbstract item = ((FavoritesListItemEntryAbstract) mStandardResultList.getAdapter().getItem(position));
                showUpDeleteEntryDialog(item);
                return true;
            }
        });

        return rootView;
    }
    
    private void showUpDeleteEntryDialog(final FavoritesListItemEntryAbstract item) {
    	
    	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                case DialogInterface.BUTTON_POSITIVE:
                	// The row's subtype chooses the table, and the entry id picks the row. The
                	// negative button deliberately does nothing.
                	if (item instanceof FavoritesListItemEntryFavorite) {
                		DatabaseManager.getInstance().deleteFavoriteEntry(item.getSearchResultItemEntry().getEntryId());
					} else if (item instanceof FavoritesListItemEntryHistory) {
						DatabaseManager.getInstance().deleteHistoryEntry(item.getSearchResultItemEntry().getEntryId());
					}
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    break;
                }
            }
        };
        
        // When the activity is gone, no dialog is shown and the long press has no visible effect.
        if (getWeakReferenceForActivity().isActivityAccessible()) {
        	AlertDialog.Builder builder = new AlertDialog.Builder(getWeakReferenceForActivity().get());
        	builder.setMessage(getResources().getString(R.string.favorite_list_item_history_delete_dialog_message))
            .setPositiveButton(getResources().getString(R.string.favorite_list_item_history_delete_dialog_accept_button_label), dialogClickListener)
            .setNegativeButton(getResources().getString(R.string.favorite_list_item_history_delete_dialog_decline_button_label), dialogClickListener).show();
		}
    }

    protected void startDetailActivity(SearchResultItemEntry searchResultItemEntry) {
        if (searchResultItemEntry != null) {

            Bundle args = new Bundle();
            args.putParcelable("detailEntry", searchResultItemEntry);
            args.putBoolean("isLocationBased", false);
            args.putBoolean("addEntryToHistory", false);
            args.putBoolean("allowMediaEntryAds", false);
            args.putBoolean("DetailActivity.IS_OPENEND_FROM_FAVORITES", true);

            // On tablets the detail list is stacked in this fragment's container and reached back
            // through the back stack; on phones a separate DetailActivity gets the same arguments
            // as extras.
            if (DeviceUtils.useTabletLayout()) {
                // Create new detail fragment and transaction
                DetailListFragment newDetailListFragment = new DetailListFragment();
                newDetailListFragment.setArguments(args);
                FragmentTransaction transaction = getFragmentManager().beginTransaction();

                // Hide this fragment, add the detail fragment on top of it,
                // and add the transaction to the back stack so the user can navigate back
                transaction.hide(this);
                transaction.add(getContainerId(), newDetailListFragment);
                transaction.addToBackStack(null);

                // Commit the transaction
                transaction.commit();
            } else {
                // Launching needs a live activity as the intent context; without one, nothing
                // opens.
                if (getWeakReferenceForActivity().isActivityAccessible()) {
                    Intent intent = new Intent();
                    intent.setClass(getWeakReferenceForActivity().get(), DetailActivity.class);
                    intent.putExtras(args);
                    LogWrapper.d(LOG_TAG, "onListItemClick(): entry = " + searchResultItemEntry);
                    getWeakReferenceForActivity().get().startActivity(intent);
                }
            }


            // Runs in both layouts, even when the phone branch could not start the activity.
            // Anything not currently a favorite is tracked as a history detail.
            if (DatabaseManager.getInstance().isEntryFavorite(searchResultItemEntry)) {
                GoogleAnalyticsTracking.getInstance().sendGoogleTagOpenScreenEvent("favorites/detail");
            } else {
                GoogleAnalyticsTracking.getInstance().sendGoogleTagOpenScreenEvent("history/detail");
            }
        }

    }

    @Override
    protected boolean allowsPromotionalMediaEntry() {
        return false;
    }

    @Override
    public void onDataNeeded(String paginationId, Integer paginationPid, Long randomSeed) {
        // Pagination values are ignored, because the whole list is always reloaded from the
        // database.
        updateListAndMap();
    }

    @Override
    public void onHistoryChanged() {
        updateListAndMap();
    }

    @Override
    public void onFavoritesChanged() {
        updateListAndMap();
    }

    private void updateListAndMap() {
        // Clears the old selection before rebuilding, so no row from the previous result stays
        // marked as selected.
        if (mSelectedItem != null) {
            mSelectedItem.setSelected(false);
            mSelectedItem = null;
        }

        if (getWeakReferenceForActivity().isActivityAccessible()) {
            // History is limited to the three newest entries, while favorites are loaded without a
            // limit.
            final int MAX_NUMBER_OF_HISTORY_ENTRIES = 3;
            ArrayList<SearchResultItemEntry> historyEntries = DatabaseManager.getInstance().getEntriesFromHistory(MAX_NUMBER_OF_HISTORY_ENTRIES);
            ArrayList<SearchResultItemEntry> favoriteEntries = DatabaseManager.getInstance().getEntriesFromFavorites();

            FavoritesSearchResult searchResult = new FavoritesSearchResult();
            // Order matters: history rows come first. With 5 history entries and 2 favorites
            // stored, the result holds 3 history items, then 2 favorites.
            searchResult.addItems(historyEntries);
            searchResult.addItems(favoriteEntries);
            // Records how many leading items are history, so 3 in the example above, marking where
            // favorites begin.
            searchResult.setHistoryEntriesNumber(historyEntries.size());
            mCurrentAdapter.addResults(searchResult);

            // The map is cleared before the new items are added, so deleted entries disappear from
            // it. The map is touched only when the host activity implements ListMapFragmentHoster.
            if (getWeakReferenceForActivity().get() instanceof ListMapFragmentHoster) {
                ((ListMapFragmentHoster) getWeakReferenceForActivity().get()).clearMapData();
                ((ListMapFragmentHoster) getWeakReferenceForActivity().get()).addItemsToMap(searchResult.getItems(), false);
                updateMapButtonVisibility();
            }
        }
    }

    @Override
    protected int getMapButtonVisibility() {
        // Short-circuit order guards each later call: the button is VISIBLE only if Play Services
        // is available, an adapter and its result exist, and the result contains location items;
        // otherwise it is GONE.
        return DeviceUtils.isGooglePlayServiceAvailable() &&
                mCurrentAdapter != null &&
                mCurrentAdapter.getSearchResult() != null &&
                mCurrentAdapter.getSearchResult().hasLocationItems() ? View.VISIBLE : View.GONE;
    }
}
