/*
 * View model that builds the favorites screen data from DatabaseManager and pushes it into the
 * list fragment's ListView. loadData reads history entries and favorites, merges them into one
 * FavoritesSearchResult, gets a new adapter from the registered fragment, sets it on that
 * fragment's list and signals the content change. The view model registers as DatabaseManager's
 * change listener, and both change callbacks rerun loadData. The fragment is held only weakly, so
 * loading stops before touching views when it is gone, and getItems exposes the current adapter's
 * items.
 */
package de.lanteto.android.favorites.viewmodel;

import android.widget.ListView;

import de.lanteto.android.app.fragments.map.MapFragmentItemInterface;
import de.lanteto.android.data.searchresult.SearchResultItemEntry;
import de.lanteto.android.database.DatabaseManager;
import de.lanteto.android.favorites.FavoritesListAdapter;
import de.lanteto.android.favorites.FavoritesSearchResult;
import de.lanteto.android.result.viewmodel.ResultActivityViewModel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class FavoritesResultActivityViewModel extends ResultActivityViewModel implements DatabaseManager.OnDatabaseChangedListener {

    private FavoritesListAdapter mFavoritesListAdapter;

    protected WeakReference<FavoritesResultActivityViewModelInterface> mFavoritesResultActivityViewModelInterfaceWeakReference;

    public FavoritesResultActivityViewModel() {
        super();
        // Done in the constructor, so each view model instance registers itself once.
        DatabaseManager.getInstance().setOnDatabaseChangedListener(this);
    }

    @Override
    public void onHistoryChanged() {
        loadData();
    }

    @Override
    public void onFavoritesChanged() {
        loadData();
    }

    /**
     * Does nothing when no registered interface is still alive, that is when
     * getFavoritesResultActivityViewModelInterface returns null.
     */
    public void loadData() {
        // get history entries
        ArrayList<SearchResultItemEntry> historyEntries = DatabaseManager.getInstance().getEntriesFromHistory(3);

        // get favorites
        ArrayList<SearchResultItemEntry> favoriteEntries = DatabaseManager.getInstance().getEntriesFromFavorites();

        // set adapter items
        FavoritesSearchResult searchResult = new FavoritesSearchResult();
        // History entries are added before favorites, so the first historyEntriesNumber items are
        // history. For example, 2 history entries and 5 favorites give 7 items with a count of 2.
        searchResult.addItems(historyEntries);
        searchResult.addItems(favoriteEntries);
        searchResult.setHistoryEntriesNumber(historyEntries.size());

        FavoritesResultActivityViewModelInterface viewModelInterface = getFavoritesResultActivityViewModelInterface();
        if (viewModelInterface == null) {
            return;
        }
        // Each load replaces the adapter. The adapter is set on the list first and is then filled
        // with the result.
        mFavoritesListAdapter = viewModelInterface.getNewAdapterInstance();
        viewModelInterface.getResultListView().setAdapter(mFavoritesListAdapter);
        mFavoritesListAdapter.addResult(searchResult);
        onContentChanged();

    }

    @Override
    public ArrayList<? extends MapFragmentItemInterface> getItems() {
        // Null until the first load that reaches a live fragment.
        return mFavoritesListAdapter != null && mFavoritesListAdapter.getSearchResult() != null ? mFavoritesListAdapter.getSearchResult().getItems() : null;
    }

    public void setFavoritesResultActivityViewModelInterface(FavoritesResultActivityViewModelInterface favoritesResultActivityViewModelInterface) {
        // Each call replaces the reference, so only the most recently registered implementer
        // receives callbacks.
        mFavoritesResultActivityViewModelInterfaceWeakReference = new WeakReference<>(favoritesResultActivityViewModelInterface);
    }

    protected FavoritesResultActivityViewModelInterface getFavoritesResultActivityViewModelInterface() {
        return mFavoritesResultActivityViewModelInterfaceWeakReference != null ? mFavoritesResultActivityViewModelInterfaceWeakReference.get() : null;
    }


    /**
     * Implemented by the favorites list fragment, which supplies the adapter and list view that
     * loadData fills.
     */
    public interface FavoritesResultActivityViewModelInterface {

        FavoritesListAdapter getNewAdapterInstance();
        ListView getResultListView();

    }

}
