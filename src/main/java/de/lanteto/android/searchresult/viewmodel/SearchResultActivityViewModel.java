/*
 * Drives a search result screen. It builds queries through a factory from one shared
 * configuration, receives their results or errors as callbacks, and feeds them into list adapters
 * cached per opening-state filter and sort type. User actions such as drawing a polygon, changing
 * the maximum distance, toggling sort or opening state, or needing more data update that
 * configuration and either clear the cached adapters or start another query. Result and error
 * callbacks post their adapter work to a Handler, so list updates run on that Handler's thread.
 * When a polygon is set, items outside it are dropped and further pages are requested while few
 * items remain.
 */
package de.lanteto.android.searchresult.viewmodel;

import android.os.Handler;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;

import de.lanteto.android.app.fragments.map.MapFragmentItemInterface;
import de.lanteto.android.app.fragments.map.PolygoneSearchMapInterface;
import de.lanteto.android.data.gasstations.SortType;
import de.lanteto.android.data.searchresult.SearchResultAbstract;
import de.lanteto.android.net.search.QuickSearchQueryConfiguration;
import de.lanteto.android.net.search.SearchQuery;
import de.lanteto.android.net.search.SearchQueryConfiguration;
import de.lanteto.android.net.search.SearchQueryFactory;
import de.lanteto.android.net.search.TradeQueryConfiguration;
import de.lanteto.android.result.viewmodel.WebserviceQueryResultActivityViewModel;
import de.lanteto.android.searchresult.DistanceSeekBarManager;
import de.lanteto.android.searchresult.OpeningStateType;
import de.lanteto.android.searchresult.SearchResultListAdapter;
import de.lanteto.android.tracking.GoogleAnalyticsTracking;
import de.lanteto.android.utils.LogWrapper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class SearchResultActivityViewModel extends WebserviceQueryResultActivityViewModel implements SearchQuery.OnSearchQueryFinishedListener,
        SearchResultListAdapter.OnDataNeededListener, DistanceSeekBarManager.OnDistanceChangedListener, PolygoneSearchMapInterface {

    /**
     * Set from outside; startSearch dereferences it whenever the view interface is present, so it
     * must be set before any search starts.
     */
    private SearchQueryFactory mSearchQueryFactory;

    /**
     * Shared mutable query state: sort type, opening state, distance, polygon and pagination are
     * written here and read by each new query, and most paths use it without a null check.
     */
    private SearchQueryConfiguration mSearchQueryConfiguration;

    /**
     * INVALID is the starting key; the first result that reports a sort type re-keys the adapter
     * stored under INVALID to that type.
     */
    private SortType mCurrentSortType = SortType.INVALID;
    private OpeningStateType mOpeningStateType = OpeningStateType.OPENING_STATE_TYPE_OPENED_AND_CLOSED;
    /**
     * Two-level cache: the outer key is the opening-state filter and the inner key the sort type,
     * so each combination keeps its own list. Inner tables are created lazily by
     * createCachedAdapterIfNotExists, yet several methods read the inner table for
     * mOpeningStateType directly and assume it already exists.
     */
    private Hashtable<OpeningStateType, Hashtable<SortType, SearchResultListAdapter>> mSearchResultListAdapterCache = new Hashtable<>();

    /**
     * Bound to the looper of the thread that constructs the view model; query callbacks post
     * adapter updates through it.
     */
    private Handler mHandler = new Handler();

    /**
     * Held weakly so the view model does not keep the screen alive; when it is cleared or unset,
     * no query is created and no new adapter is made.
     */
    protected WeakReference<SearchResultActivityViewModelInterface> mSearchResultActivityViewModelInterfaceWeakReference;

    public interface SearchResultActivityViewModelInterface {

        public void onNewRequestStarted();
    }

    public void setSearchQueryFactory(SearchQueryFactory searchQueryFactory) {
        mSearchQueryFactory = searchQueryFactory;
    }

    private SearchQueryFactory getSearchQueryFactory() {
        return mSearchQueryFactory;
    }

    /**
     * Calls onQueryStarted and clears the previous error before checking the view interface, so
     * when the interface is gone the query is skipped but the started state and cleared error
     * remain.
     */
    private void startSearch() {
        // reset error
        onQueryStarted();
        setError(null);
        SearchQuery searchQuery = null;
        if (getSearchResultActivityViewModelInterface() != null) {
            searchQuery = getSearchQueryFactory().create(getSearchQueryConfiguration(), this);
            getSearchResultActivityViewModelInterface().onNewRequestStarted();
        }
        if (searchQuery != null) {
            startQuery(searchQuery);
        }
    }

    /**
     * Clears every cached adapter because results for the old area no longer apply, then stores
     * the polygon, a page limit of 30 and fresh pagination so the next query starts from the first
     * page. The search term sent with the analytics event depends on the configuration subtype and
     * stays null for any other subtype.
     */
    @Override
    public void startNewSearchWithUserDefinedPolygone(ArrayList<LatLng> polygone) {
        resetAllAdapters();
        this.getSearchQueryConfiguration().setPolygone(polygone);
        this.getSearchQueryConfiguration().setLimit(30);
        getSearchQueryConfiguration().resetPagination();

        String searchTerm = null;
        if(getSearchQueryConfiguration() instanceof QuickSearchQueryConfiguration) {
            searchTerm = ((QuickSearchQueryConfiguration)getSearchQueryConfiguration()).getSearchTrade();
        } else if(getSearchQueryConfiguration() instanceof TradeQueryConfiguration) {
            searchTerm = ((TradeQueryConfiguration)getSearchQueryConfiguration()).getTrade();
        }
        GoogleAnalyticsTracking.getInstance().sendGoogleTagEvent("search/polygonSearch", "search", searchTerm, getSearchQueryConfiguration().isLocationBased());
        startSearch();
    }

    @Override
    public ArrayList<LatLng> getPolygone() {
        return getSearchQueryConfiguration().getPolygone();
    }

    /**
     * Polygon filtering runs before the post, on the callback's own thread, and mutates the result
     * in place. An empty filtered result with no further pages is reported through
     * onSearchQueryError and never reaches the adapter.
     */
    @Override
    public void onSearchQueryFinished(final SearchResultAbstract result) {
        this.onQueryFinished();
        if (getSearchQueryConfiguration().getPolygone() != null) {
            filterSearchResultBasedOnPolygone(result, getSearchQueryConfiguration().getPolygone());
            // If there are no results within this polygone and if there should be no more results, it must be an error message
            if (result.getItemCount() == 0 && result.hasMoreResults() == false) {
                onSearchQueryError(null, 42213);
                return;
            }
        }
        mHandler.post(new Runnable() {
            public void run() {
                // The first response may carry a sort type while its adapter was stored under
                // INVALID. Re-keying moves that adapter to the reported type only if it is the one
                // on screen, and setSortType then makes it current, so no new empty adapter is
                // created for that key.
                if (getAdapterBySortType(SortType.INVALID) != null && result.getSortType() != null) {
                    if (getAdapterBySortType(SortType.INVALID).equals(getCurrentAdapter())) {
                        LogWrapper.d("SearchResultActivityViewModel", "re-keying INVALID adapter to " + result.getSortType());
                        replaceSortTypeForAdapter(SortType.INVALID, result.getSortType());
                        setSortType(result.getSortType());
                    }
                }
                getCurrentAdapter().removeLoadingItem(false);
                getCurrentAdapter().addResults(result);
                // If a polygone is set, fewer than 15 items are shown and more results exist, fetch the next page as well
                if (getSearchQueryConfiguration().getPolygone() != null && (getCurrentAdapter().getSearchResult().getItemCount() < 15) && result.hasMoreResults()) {
                    // The count is read from the adapter's result after addResults, not from this
                    // page alone. Example: a filtered page leaving 8 items with more results
                    // pending requests another page instead of calling onContentChanged.
                    getCurrentAdapter().forceSearchRequest();
                } else {
                    onContentChanged();
                }
            }
        });
    }

    /**
     * Walks the items by index and decrements the index after each removal, so the item that
     * shifts into the freed slot is checked too; removing item 2 of 5 leaves the old item 3 at
     * index 2, which the next pass visits. The final true argument makes PolyUtil treat polygon
     * edges as geodesic lines.
     */
    private void filterSearchResultBasedOnPolygone(SearchResultAbstract result, ArrayList<LatLng> polygone) {
        LogWrapper.d("SearchResultActivityViewModel", "filterSearchResultBasedOnPolygone: num items = " + result.getItemCount());
        for (int i = 0; i < result.getItemCount(); i++) {
            if (PolyUtil.containsLocation(new LatLng(result.getItem(i).getLatitude(), result.getItem(i).getLongitude()), polygone, true) == false) {
                LogWrapper.d("SearchResultActivityViewModel", "remove item: " + result.getItem(i).getMapInfoWindowName());
                LogWrapper.d("SearchResultActivityViewModel", "remove item: " + result.getItem(i).getMapInfoWindowName());
                result.removeItem(result.getItem(i));
                i--;
            } else {
                LogWrapper.d("SearchResultActivityViewModel", "keep Item: " + result.getItem(i).getMapInfoWindowName());
            }
        }
    }

    /**
     * Also reached from onSearchQueryFinished for an empty polygon result. If the list already has
     * entries, loading is cancelled and they stay; otherwise only the loading item is removed.
     * errorMessage can be used inside the Runnable because it is effectively final.
     */
    @Override
    public void onSearchQueryError(String errorMessage, int errorCode) {
        this.onQueryFinished();
        mHandler.post(new Runnable() {
            public void run() {
                setError(new QueryError(errorMessage, errorCode));
                if (getCurrentAdapter().getEntryCount() > 0) {
                    getCurrentAdapter().cancelLoading();
                } else {
                    getCurrentAdapter().removeLoadingItem(false);
                }
                onContentChanged();
            }
        });
    }

    /**
     * Logs each sort type key cached under every opening state, skipping states that have no inner
     * table yet.
     */
    public void debugListCurrentAdapter() {
        LogWrapper.d("SearchResultActivityViewModel", "debugListCurrentAdapter");
        final int adapterTypesCount = OpeningStateType.values().length;
        for (int i = 0; i < adapterTypesCount; ++i) {
            if (mSearchResultListAdapterCache.get(OpeningStateType.values()[i]) == null) {
                continue;
            }
            Iterator it = mSearchResultListAdapterCache.get(OpeningStateType.values()[i]).keySet().iterator();
            while (it.hasNext()) {
                LogWrapper.d("SearchResultActivityViewModel", OpeningStateType.values()[i] + " " + it.next());
            }
        }
    }

    /**
     * Switches to a neighbouring sort type among the cached adapters, or to the alternative
     * sort type if no adapter exists for it yet.
     */
    public void toggleSortType(SortType alternativeSearchType) {
        Iterator it;
        SortType tmpSearchType = null;

        // The lookup uses the current opening state's inner table, which must already exist. When
        // the alternative type is cached, the neighbour is chosen by Hashtable iteration order,
        // which Java leaves unspecified, not by enum order.
        if (hasAdapterForSearchType(alternativeSearchType)) {
            // Take the entry before the current sort type, or the one after it if the current one is first
            it = mSearchResultListAdapterCache.get(mOpeningStateType).entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<SortType, SearchResultListAdapter> pairs = (Map.Entry) it.next();
                if (pairs.getKey().equals(mCurrentSortType)) {
                    if (tmpSearchType == null) {
                        tmpSearchType = ((Map.Entry<SortType, SearchResultListAdapter>)it.next()).getKey();
                    }
                    break;
                }
                // Remembers the key just passed so a match can fall back to the entry visited
                // before it.
                tmpSearchType = pairs.getKey();
            }
        } else {
            // We don't have an adapter for the alternativeSearchType yet.
            tmpSearchType = alternativeSearchType;
        }

        setSortType(tmpSearchType);
    }

    /**
     * Reads the inner table for the current opening state without creating it.
     */
    private boolean hasAdapterForSearchType(SortType sortType) {
        return mSearchResultListAdapterCache.get(mOpeningStateType).get(sortType) == null ? false : true;
    }

    /**
     * onContentChanged fires on every call, even when the type is unchanged. On a change, the
     * configuration is updated and the list view receives the adapter for the new key, which
     * getCurrentAdapter creates on demand; the return value tells callers whether that happened.
     */
    public boolean setSortType(SortType searchType) {
        this.onContentChanged();
        boolean adapterChanged = false;
        if (mCurrentSortType==null || !mCurrentSortType.equals(searchType)) {
            adapterChanged = true;
            mCurrentSortType = searchType;
            mSearchQueryConfiguration.setSortType(searchType);
            if(getSearchResultActivityViewModelInterface() != null ) {
                getResultActivityViewModelListViewProviderInterface().getListView().setAdapter(getCurrentAdapter());
            }
        }
        return adapterChanged;
    }

    /**
     * Flips between the two opening states handled here; any state other than OPENED_AND_CLOSED
     * switches back to OPENED_AND_CLOSED.
     */
    public void toggleOpeningState() {
        if (mOpeningStateType.equals(OpeningStateType.OPENING_STATE_TYPE_OPENED_AND_CLOSED)) {
            setOpeningState(OpeningStateType.OPENING_STATE_TYPE_OPENED_ONLY);
        } else {
            setOpeningState(OpeningStateType.OPENING_STATE_TYPE_OPENED_AND_CLOSED);
        }
    }

    /**
     * Mirrors setSortType for the opening-state key. The sort type is kept, so the list shows the
     * adapter cached for the same sort under the other filter, created empty if missing.
     */
    private void setOpeningState(OpeningStateType toggledOpeningState) {
        this.onContentChanged();
        if (mOpeningStateType==null || !mOpeningStateType.equals(toggledOpeningState)) {
            mOpeningStateType = toggledOpeningState;
            mSearchQueryConfiguration.setOpeningStateType(toggledOpeningState);
            if(getSearchResultActivityViewModelInterface() != null ) {
                getResultActivityViewModelListViewProviderInterface().getListView().setAdapter(getCurrentAdapter());
            }
        }
    }

    public OpeningStateType getOpeningState() {
        return mOpeningStateType;
    }

    @Override
    public void onDataNeeded(String paginationID, Integer paginationPositionId, Long paginationRandomSeed) {
        LogWrapper.d("SearchResultActivityViewModel", "SearchResultAvtivityViewModel::onDataNeeded()");

        getSearchQueryConfiguration().setPagination(paginationID, paginationPositionId, paginationRandomSeed);
        startSearch();
    }

    public SortType getSortType() {
        return mCurrentSortType;
    }

    /**
     * An exact equality check means an unchanged distance neither touches the configuration nor
     * clears adapters. No query is started here; cleared adapters are refilled only by later
     * requests.
     */
    public void setMaxDistance(double maxDistance) {
        if (mSearchQueryConfiguration == null || mSearchQueryConfiguration.getMaxDistance()==maxDistance) {
            return;
        }
        mSearchQueryConfiguration.setMaxDistance(maxDistance);
        resetAllAdapters();
    }

    /**
     * Clears the adapters of every opening state and sort type but keeps them in the cache, so
     * list views bound to them stay bound and later results refill the same objects.
     */
    private void resetAllAdapters() {
        final int adapterTypesCount = OpeningStateType.values().length;
        for (int i = 0; i < adapterTypesCount; i++) {
            OpeningStateType tmpOpeningState = OpeningStateType.values()[i];
            if (mSearchResultListAdapterCache.get(tmpOpeningState) != null) {
                Set<SortType> keys = mSearchResultListAdapterCache.get(tmpOpeningState).keySet();
                for (SortType tmpKey : keys) {
                    SearchResultListAdapter tmpAdapter = mSearchResultListAdapterCache.get(tmpOpeningState).get(tmpKey);
                    tmpAdapter.clear();
                }
            }
        }
    }

    public void setSearchQueryConfiguration(SearchQueryConfiguration searchQueryConfiguration) {
        mSearchQueryConfiguration = searchQueryConfiguration;
    }

    public SearchQueryConfiguration getSearchQueryConfiguration() {
        return mSearchQueryConfiguration;
    }

    public SearchResultListAdapter getCurrentAdapter() {
        return createCachedAdapterIfNotExists();
    }

    /**
     * Lazily builds the inner table and the adapter for the current opening state and sort type. A
     * new adapter comes from the adapter provider and registers this view model as its content
     * observer and data listener. When the view interface is gone, no adapter is created and a
     * missing key yields null.
     */
    private SearchResultListAdapter createCachedAdapterIfNotExists() {
        if (mSearchResultListAdapterCache.get(mOpeningStateType) == null) {
            mSearchResultListAdapterCache.put(mOpeningStateType, new Hashtable<SortType, SearchResultListAdapter>());
        }
        LogWrapper.d("SearchResultActivityViewModel", "createCachedAdapterIfNotExists: " + mSearchResultListAdapterCache.get(mOpeningStateType));
        LogWrapper.d("SearchResultActivityViewModel", "createCachedAdapterIfNotExists: mOpeningStateType = " + mOpeningStateType);
        LogWrapper.d("SearchResultActivityViewModel", "createCachedAdapterIfNotExists: mCurrentSortType = " + mCurrentSortType);
        if (mSearchResultListAdapterCache.get(mOpeningStateType).get(mCurrentSortType) == null && getSearchResultActivityViewModelInterface() != null ) {
            SearchResultListAdapter newSearchQueryListAdapter = (SearchResultListAdapter)getResultActivityViewModelAdapterProviderInterface().createNewAdapter();

            newSearchQueryListAdapter.setSearchResultListAdapterContentChangedObserver(this);
            newSearchQueryListAdapter.setOnDataNeededListener(this);
            mSearchResultListAdapterCache.get(mOpeningStateType).put(mCurrentSortType, newSearchQueryListAdapter);
        }
        return mSearchResultListAdapterCache.get(mOpeningStateType).get(mCurrentSortType);
    }

    public SearchResultListAdapter getAdapterBySortType(SortType sortType) {
        return mSearchResultListAdapterCache.get(mOpeningStateType).get(sortType);
    }

    /**
     * Moves the adapter to a new key in the current opening state's table, keeping its contents;
     * if both keys are equal, the adapter is removed and put back under the same key.
     */
    public void replaceSortTypeForAdapter(SortType oldSortType, SortType newSortType) {
        SearchResultListAdapter adapter = getAdapterBySortType(oldSortType);
        mSearchResultListAdapterCache.get(mOpeningStateType).remove(oldSortType);
        mSearchResultListAdapterCache.get(mOpeningStateType).put(newSortType, adapter);
    }

    @Override
    public ArrayList<? extends MapFragmentItemInterface> getItems() {
        if (mSearchResultListAdapterCache != null) {
            SearchResultListAdapter adapter = mSearchResultListAdapterCache.get(mOpeningStateType).get(mCurrentSortType);
            if (adapter != null && adapter.getSearchResult() != null) {
                return adapter.getSearchResult().getItems();
            }
        }
        return null;
    }

    /**
     * Only a weak reference is kept, so the caller must hold the interface strongly for as long as
     * it should receive calls.
     */
    public void setSearchResultActivityViewModelInterface(SearchResultActivityViewModelInterface searchResultActivityViewModelInterface) {
        mSearchResultActivityViewModelInterfaceWeakReference = new WeakReference<SearchResultActivityViewModelInterface>(searchResultActivityViewModelInterface);
    }

    protected SearchResultActivityViewModelInterface getSearchResultActivityViewModelInterface() {
        return mSearchResultActivityViewModelInterfaceWeakReference != null ? mSearchResultActivityViewModelInterfaceWeakReference.get() : null;
    }

    @Override
    public void onDistanceChangeFinished(double newDistance) {
        setMaxDistance(newDistance);
    }

    @Override
    public void onDistanceChange(double newDisance) {
        // no-op
    }

    @Override
    public void onUserStartedSettingDistance() {
        this.cancelQuery();
    }

    @Override
    public boolean hasMoreResults() {
        return getCurrentAdapter() != null && getCurrentAdapter().getSearchResult() != null ? getCurrentAdapter().getSearchResult().hasMoreResults() : false;
    }

    @Override
    public void fetchMoreResults() {
        getCurrentAdapter().forceSearchRequest();
    }
}
