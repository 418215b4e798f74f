/*
 * Loads and holds the notepad list shown in both the list and the map view. When the adapter asks
 * for data and a session key exists, a user status query fetches the stored entry ids, then a
 * detail search for those ids runs. Its result is merged with history entries from the local
 * database before being handed to the adapter. Query callbacks post their adapter updates through
 * a Handler created with the view model, so they run on that thread's looper. Errors from either
 * query are stored and shown as a message in the list.
 */
package de.lanteto.android.wkdb.notepad.viewmodel;

import android.os.Handler;

import de.lanteto.android.app.BaseFragmentActivityWeakReference;
import de.lanteto.android.app.fragments.map.MapFragmentItemInterface;
import de.lanteto.android.data.searchresult.SearchResultAbstract;
import de.lanteto.android.data.searchresult.SearchResultItemEntry;
import de.lanteto.android.database.DatabaseManager;
import de.lanteto.android.favorites.FavoritesSearchResult;
import de.lanteto.android.net.detail.EntryDetailsMultipleQueryConfiguration;
import de.lanteto.android.net.search.SearchQuery;
import de.lanteto.android.net.search.StandardSearchQuery;
import de.lanteto.android.net.userstatus.UserStatusQuery;
import de.lanteto.android.net.userstatus.UserStatusQueryConfiguration;
import de.lanteto.android.result.viewmodel.WebserviceQueryResultActivityViewModel;
import de.lanteto.android.searchresult.SearchResultListAdapter;
import de.lanteto.android.userauthentication.LantetoUser;
import de.lanteto.android.wkdb.notepad.NotepadListAdapter;

import java.util.ArrayList;

public class NotepadViewModel extends WebserviceQueryResultActivityViewModel implements SearchQuery.OnSearchQueryFinishedListener,
                                                                                        UserStatusQuery.UserStatusQueryFinishedListener,
                                                                                        SearchResultListAdapter.OnDataNeededListener {

    /**
     * Created lazily by initAdapter; the reload, hint and result paths rely on it having run.
     */
    private NotepadListAdapter mNotepadListAdapter;
    private BaseFragmentActivityWeakReference mBaseFragmentActivityWeakReference;
    private Handler mHandler = new Handler();

    public void setBaseFragmentActivityWeakReference(BaseFragmentActivityWeakReference baseFragmentActivityWeakReference) {
        mBaseFragmentActivityWeakReference = baseFragmentActivityWeakReference;
    }

    @Override
    public void onDataNeeded(String paginationId, Integer paginationPid, Long randomSeed) {
        if (LantetoUser.getInstance().getSessionKey() != null) {
            UserStatusQuery query = new UserStatusQuery(new UserStatusQueryConfiguration(LantetoUser.getInstance()
                                                                                                     .getSessionKey()), this);
            startQuery(query);
        }
    }

    /**
     * Unlike reloadInBackground, it does not call forceSearchRequest after clearing.
     */
    public void reloadWhenVisible() {
        initAdapter();
        mNotepadListAdapter.clear();
    }

    public void reloadInBackground() {
        initAdapter();

        mNotepadListAdapter.clear();
        mNotepadListAdapter.forceSearchRequest();
    }

    /**
     * The first call creates the adapter from the provider; later calls only refresh its activity
     * reference. Listener, observer and list view binding are reapplied every time, so the list
     * view the provider currently returns shows this adapter.
     */
    private void initAdapter() {
        if (mNotepadListAdapter == null) {
            mNotepadListAdapter = (NotepadListAdapter) getResultActivityViewModelAdapterProviderInterface().createNewAdapter();
        }
        else {
            mNotepadListAdapter.setBaseFragmentActivityWeakReference(mBaseFragmentActivityWeakReference);
        }

        mNotepadListAdapter.setOnDataNeededListener(this);
        mNotepadListAdapter.setSearchResultListAdapterContentChangedObserver(this);

        getResultActivityViewModelListViewProviderInterface().getListView()
                                                             .setAdapter(mNotepadListAdapter);
    }

    public void showLoginHint() {
        initAdapter();
        mNotepadListAdapter.showLoginHint();
    }

    @Override
    public void onUserStatusQueryFinished(final String[] entryIds) {
        // No stored ids: no detail query runs and the list shows only history entries.
        if (entryIds == null || entryIds.length == 0) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    ArrayList<SearchResultItemEntry> historyEntries = DatabaseManager.getInstance()
                                                                                     .getEntriesFromHistory(3);
                    FavoritesSearchResult searchResult = new FavoritesSearchResult();
                    searchResult.addItems(historyEntries);
                    // Recording the count lets getHistoryEntriesNumber say how many leading items
                    // are history.
                    searchResult.setHistoryEntriesNumber(historyEntries.size());
                    mNotepadListAdapter.addResults(searchResult);
                    onContentChanged();
                }
            });
        }
        else {
            // Deletes the returned ids from history before the detail search, whose result is
            // merged with history in onSearchQueryFinished.
            DatabaseManager.getInstance()
                           .deleteHistoryEntries(entryIds);
            StandardSearchQuery q = new StandardSearchQuery(new EntryDetailsMultipleQueryConfiguration(entryIds), this);
            startQuery(q);
        }
    }

    @Override
    public void onUserStatusQueryError(final String errorMessage, final int errorCode) {
        showError(errorMessage, errorCode);
    }

    /**
     * Keeps the error and shows its message in the list, for a failed user status or detail query.
     */
    private void showError(final String errorMessage, final int errorCode) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The error is kept on the view model as well as shown in the list.
                setError(new QueryError(errorMessage, errorCode));
                mNotepadListAdapter.showErrorMessage(errorMessage);
                onContentChanged();
            }
        });
    }

    @Override
    public void onSearchQueryFinished(final SearchResultAbstract result) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                ArrayList<SearchResultItemEntry> historyEntries = DatabaseManager.getInstance()
                                                                                 .getEntriesFromHistory(3);
                FavoritesSearchResult searchResult = new FavoritesSearchResult();
                searchResult.addItems(historyEntries);
                // History items go first with their count, then detail results; with 2 history
                // entries and 5 results, the first 2 of the 7 items are history.
                searchResult.setHistoryEntriesNumber(historyEntries.size());
                searchResult.addItems(result.getItems());
                mNotepadListAdapter.addResults(searchResult);
                onContentChanged();
            }
        });
    }

    @Override
    public void onSearchQueryError(final String errorMessage, final int errorCode) {
        showError(errorMessage, errorCode);
    }

    @Override
    public ArrayList<? extends MapFragmentItemInterface> getItems() {

        // Null before the first load or while the adapter holds no result; otherwise the current
        // items, typed for the map.
        return mNotepadListAdapter == null || mNotepadListAdapter.getSearchResult() == null ? null :
               mNotepadListAdapter.getSearchResult()
                                  .getItems();
    }

    public int getHistoryEntriesNumber() {
        // Reads the count stored when the history items were added.
        return ((FavoritesSearchResult) mNotepadListAdapter.getSearchResult()).getHistoryEntriesNumber();
    }

    @Override
    public boolean hasLocationItems() {
        // False while no result has arrived.
        return mNotepadListAdapter.getSearchResult() == null ? false :
               mNotepadListAdapter.getSearchResult()
                                  .hasLocationItems();
    }

    public boolean hasNotYetRequestedData() {

        // True until an adapter exists that holds a result.
        return mNotepadListAdapter == null || mNotepadListAdapter.getSearchResult() == null;
    }
}
