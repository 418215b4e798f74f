package de.lanteto.android.searchresult;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import de.lanteto.android.app.BaseFragmentActivityWeakReference;
import de.lanteto.android.data.gasstations.SortType;
import de.lanteto.android.data.searchresult.SearchResultAbstract;
import de.lanteto.android.data.searchresult.SearchResultItem;
import de.lanteto.android.net.search.SearchQueryConfiguration;
import de.lanteto.android.result.ResultListAdapter;
import de.lanteto.android.utils.LogWrapper;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Base adapter class from where subclasses can derive, so that they only have to create the list
 * items for the search result items.
 *
 */
public abstract class SearchResultListAdapter extends ResultListAdapter {

    protected SearchQueryConfiguration mSearchQueryConfiguration;

    private ContentChangedObserver mSearchResultListAdapterContentChangedObserver;

    private OnDataNeededListener mDataRequestCallback;

    public SearchResultListAdapter(BaseFragmentActivityWeakReference baseFragmentActivity, SearchQueryConfiguration searchQueryConfiguration, int floatingMapButtonSize) {
        super(baseFragmentActivity, floatingMapButtonSize);
        mSearchQueryConfiguration = searchQueryConfiguration;
        // An empty list gets a loading dummy, so the first displayed row triggers the first data
        // request.
        prepareSearch();
    }

    public void setSearchResultListAdapterContentChangedObserver(ContentChangedObserver observer) {
        mSearchResultListAdapterContentChangedObserver = observer;
    }

    /**
     * Needed when the List requires more data to scroll down
     */
    public void setOnDataNeededListener(OnDataNeededListener onDataNeededListener) {
        mDataRequestCallback = onDataNeededListener;
    }

    private void prepareSearch() {
        // Adds only to an empty list, so repeated calls never stack placeholders.
        if (mItemList != null && mItemList.isEmpty()) {
            // Placeholder that is replaced by a loading item and requests data once it is displayed
            LoadingDummySearchResultListItem item = new LoadingDummySearchResultListItem();
            mItemList.add(item);
        }
    }

    public void forceSearchRequest() {
        // The listener must be set first. The first page is requested with null pagination values;
        // later pages use the merged result's id, pid and seed.
        if (mSearchResult == null) {
            mDataRequestCallback.onDataNeeded(null, null, null);
        } else {
            mDataRequestCallback.onDataNeeded(mSearchResult.getPaginationId(), mSearchResult.getPaginationPid(), mSearchResult.getRandomSeed());
        }
    }

    public interface OnDataNeededListener {
        void onDataNeeded(String paginationId, Integer paginationPid, Long paginationSeed);
    }

    @Override
    public void clear() {
        super.clear();
        mSearchResult = null;
        // The observer must be set, since it is called unconditionally here and in addResults.
        mSearchResultListAdapterContentChangedObserver.onContentChanged();
        prepareSearch();
        // Updates the Listview
        notifyDataSetChanged();
    }

    protected SearchQueryConfiguration getSearchQueryConfiguration() {
        return mSearchQueryConfiguration;
    }

    public void addResults(SearchResultAbstract result) {
        if (result != null) {
            // concatenate entries
            if (mSearchResult == null) {
                mSearchResult = result;
            } else {
                mSearchResult.addSearchResult(result);
            }

            // Only the new page's items are turned into rows. The more-results flag comes from the
            // merged result.
            Hashtable<SearchResultItem, ResultListItemInterface> mapToListItemLookupTable = addEntriesToItemList(result.getItems(), mSearchResult.hasMoreResults());

            if (mapToListItemLookupTable != null) {
                mSearchResultItemToSearchResultListItemLookupTable.putAll(mapToListItemLookupTable);
            }

            // The gap row is appended once no more pages follow. A floating map button size of -1
            // means no gap.
            if (!mSearchResult.hasMoreResults() && getFloatingMapButtonSize() != -1) {
                mItemList.add(new GapSearchResultListItem(getFloatingMapButtonSize()));
            }
            mSearchResultListAdapterContentChangedObserver.onContentChanged();
            notifyDataSetChanged();
        }
    }

    /**
     * The method derived classes have to implement if they provide SearchResultListitemInterface
     * lists.
     *
     * @param searchResultItems the item array to create the list items with
     * @return a hashtable that maps search result items to the created list items
     */
    protected abstract Hashtable<SearchResultItem, ResultListItemInterface> addEntriesToItemList(ArrayList<SearchResultItem> searchResultItems, boolean hasMoreResults);

    protected SortType getSortType() {
        return mSearchQueryConfiguration == null ? null : mSearchQueryConfiguration.getSortType();
    }

    /**
     * If a currently loading adapter is being reloaded this method will delete the loading item and
     * restore the corresponding loading dummy item. Is used for list pagination loading and
     * restoring loading state in case another loading or search has been performed by the adapter.
     */
    public final void cancelLoading() {
        // Acts only if a loading row was at the end. A fresh dummy replaces it, so the next
        // display requests again. The remove passes false to avoid notifying twice.
        if (removeLoadingItem(false)) {
            LoadingDummySearchResultListItem item = new LoadingDummySearchResultListItem();
            mItemList.add(item);
            notifyDataSetChanged();
        }
    }

    /**
     * Used for removing a loading item at the bottom of search result lists. Loading items can show
     * a simple loading animation or a button for requesting additional content.
     *
     * @return true if a loading item was removed.
     */
    public final boolean removeLoadingItem(boolean notifyDataSetChanged) {
        LogWrapper.d("SearchResultListAdapter", "removeLoadingItem: notifyDataSetChanged = " + notifyDataSetChanged);
        if (mItemList.size() > 0) {
            LogWrapper.d("SearchResultListAdapter", "removeLoadingItem: view type: " + mItemList.get(mItemList.size() - 1).getViewType());
        }
        boolean itemRemoved = false;
        // Only the last row is checked, since loading rows are only ever appended at the end.
        if (mItemList.size() > 0 && (mItemList.get(mItemList.size() - 1).getViewType() == ItemViewType.LOADING || mItemList.get(mItemList.size() - 1).getViewType() == ItemViewType.WKDB_LOADING || mItemList.get(mItemList.size() - 1).getViewType() == ItemViewType.LOADING_DUMMY)) {
            mItemList.remove(mItemList.size() - 1);
            itemRemoved = true;
            if (notifyDataSetChanged) {
                notifyDataSetChanged();
            }

        }
        return itemRemoved;
    }

    public void showErrorMessage(String errorMessage) {
        // All rows and lookups are replaced by the error row. mSearchResult is kept, so
        // getEntryCount still reports earlier results.
        mItemList.clear();
        mSearchResultItemToSearchResultListItemLookupTable.clear();
        ErrorSearchResultListItem errorItem = new ErrorSearchResultListItem(errorMessage);
        mItemList.add(errorItem);
        notifyDataSetChanged();
    }

    public int getEntryCount() {
        return mSearchResult == null ? 0 : mSearchResult.getItemCount();
    }

    @Override
    public int getViewTypeCount() {
        // One view type per ItemViewType constant, so rows are recycled only among views of the
        // same type.
        return ItemViewType.values().length;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ResultListItemInterface item = (ResultListItemInterface)getItem(position);
        LogWrapper.d("SearchResultListAdapter", "getView(): position = " + position + " item.getViewType() = " + item.getViewType());

        if (convertView == null && item != null && item.getViewType() == ItemViewType.LOADING_DUMMY) {
            LogWrapper.d("SearchResultListAdapter", "getView(): position = " + position + " replace dummy with loading item");

            ResultListItemInterface item1 = new LoadingSearchResultListItem();
            // The dummy is swapped before super.getView, so the loading row is what gets drawn and
            // each dummy triggers at most one request.
            mItemList.set(position, item1);

            // The request is posted to run after the current getView call instead of from inside
            // it.
            Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    LogWrapper.d("SearchResultListAdapter", "SearchResultListAdapter::getView() position = " + position);
                    if (mSearchResult == null) {
                        mDataRequestCallback.onDataNeeded(null, null, null);

                    } else {
                        mDataRequestCallback.onDataNeeded(mSearchResult.getPaginationId(), mSearchResult.getPaginationPid(), mSearchResult.getRandomSeed());
                    }
                }
            });
        }
        return super.getView(position, convertView, parent);
    }
}
