package de.lanteto.android.data.searchresult;

import android.os.Parcel;
import android.os.Parcelable;

import de.lanteto.android.data.gasstations.SortType;
import de.lanteto.android.utils.LogWrapper;
import de.lanteto.android.vertical.Vertical;

import java.util.ArrayList;

/**
 * writeToParcel and readFromParcel fix the parcel layout here and subclasses append their own
 * fields after it, so both sides must change together.
 */
public abstract class SearchResultAbstract implements Parcelable {

    public SearchResultAbstract() {
    }

    /**
     * This class's field initializers have already run, so mSearchResultItems exists when
     * readFromParcel fills it; subclass initializers run only after this returns.
     */
    public SearchResultAbstract(Parcel src) {
        readFromParcel(src);
    }

    private ArrayList<SearchResultItem> mSearchResultItems = new ArrayList<SearchResultItem>();
    private int mResultsAvailable;
    private boolean mNextPageAvailable;
    private long mRandomSeed;
    private boolean mIsRadiusSearch;
    protected int mNumberLocationItems = 0;
    private String mPaginationId = null;
    private int mPaginationPid = -1;
    private SortType mSortType = SortType.INVALID;
    private Vertical mVertical;

    // maximum number of search result items
    public static final int MAX_RESULT_ITEMS = 300;

    // returns the n-th result item
    public SearchResultItem getItem(int n) {
        // Returns null for n at or past the end.
        if ((mSearchResultItems != null) && (n < mSearchResultItems.size())) {
            return mSearchResultItems.get(n);
        }
        return null;
    }

    // adds a new result item
    public void addItem(SearchResultItem searchResultItem) {
        // update location item count
        if (searchResultItem.isShowableInMap()) {
            mNumberLocationItems++;
        }

        // update item list
        searchResultItem.setListIndex(mSearchResultItems.size());
        mSearchResultItems.add(searchResultItem);
    }

    //remove one element
    public void removeItem(SearchResultItem searchResultItem) {
        LogWrapper.d("SearchResultAbstract", "removeItem: " + searchResultItem);
        // update location item count
        if (searchResultItem.isShowableInMap()) {
            mNumberLocationItems--;
        }

        //remove from the list
        mSearchResultItems.remove(searchResultItem);
        //Left shift list index for all elements after the searchResultItem
        for (int i = searchResultItem.getListIndex(); i < this.getItemCount(); i++) {
            mSearchResultItems.get(i).setListIndex(i);
        }
    }

    // adds new result items from an ArrayList of SearchResultItems
    public void addItems(ArrayList<? extends SearchResultItem> searchResultItems) {
        for (SearchResultItem searchResultItem : searchResultItems) {
            addItem(searchResultItem);
        }
    }

    // returns the result items as ArrayList
    public ArrayList<SearchResultItem> getItems() {
        // This is the internal list, not a copy; adding or removing through it skips the index and
        // location count bookkeeping.
        return mSearchResultItems;
    }

    // clear search result
    public void clear() {
        // Only items and the location count are reset; paging, sort and other fields stay.
        mNumberLocationItems = 0;
        mSearchResultItems.clear();
    }

    // sets the total number of available search results
    public void setResultsAvailable(int resultsAvailable) {
        mResultsAvailable = resultsAvailable;
    }

    // returns the total number of available search results
    public int getResultsAvailable() {
        return mResultsAvailable;
    }

    // sets if there are more search result which can be loaded
    public void setHasMoreResults(boolean hasMoreResults) {
        mNextPageAvailable = hasMoreResults;
    }

    // returns if there are more search results available
    public boolean hasMoreResults() {
        // limit number of available results using MAX_RESULT_ITEMS
        return mNextPageAvailable && (getItemCount() < MAX_RESULT_ITEMS);
    }

    // returns the random seed associated with the search result
    public long getRandomSeed() {
        return mRandomSeed;
    }

    // sets the random seed associated with the search result
    public void setRandomSeed(long randomSeed) {
        mRandomSeed = randomSeed;
    }

    public boolean isRadiusSearch() {
        return mIsRadiusSearch;
    }

    public void setIsRadiusSearch(boolean isRadiusSearch) {
        mIsRadiusSearch = isRadiusSearch;
    }

    public String getPaginationId() {
        // An empty id is reported as null.
        return ((mPaginationId != null) && (mPaginationId.length() > 0)) ? mPaginationId : null;
    }

    public void setPaginationId(String paginationId) {
        mPaginationId = paginationId;
    }

    public int getPaginationPid() {
        return mPaginationPid;
    }

    public void setPaginationPid(int paginationPid) {
        mPaginationPid = paginationPid;
    }

    public boolean hasLocationItems() {
        return mNumberLocationItems > 0;
    }

    // sets the sortType associated with this search result
    public void setSortType(SortType sortType) {
        LogWrapper.d("SearchResultAbstract", "sortType: " + sortType);
        mSortType = sortType;
    }

    // returns the sortType associated with this search result
    public SortType getSortType() {
        return mSortType;
    }

    // set the vertical used to get the search result items
    public void setVertical(Vertical vertical) {
        mVertical = vertical;
    }

    // returns the vertical used to get the search result items
    public Vertical getVertical() {
        return mVertical;
    }

    /**
     * Overwrites all other fields with the other result's values and appends its items, so indices
     * continue after the current last item. The location count grows through addItem and is not
     * copied.
     */
    public void addSearchResult(SearchResultAbstract otherSearchResult) {

        // just overwrite variables execpt items with the other search result
        mResultsAvailable = otherSearchResult.getResultsAvailable();
        // Takes the other result's capped value, so the cap is applied to its own item count.
        mNextPageAvailable = otherSearchResult.hasMoreResults();
        mSortType = otherSearchResult.getSortType();
        mRandomSeed = otherSearchResult.getRandomSeed();
        mIsRadiusSearch = otherSearchResult.isRadiusSearch();
        mPaginationId = otherSearchResult.getPaginationId();
        mPaginationPid = otherSearchResult.getPaginationPid();
        mVertical = otherSearchResult.getVertical();


        // append the items of the other search result
        for (SearchResultItem searchResultItem : otherSearchResult.getItems()) {
            addItem(searchResultItem);
        }
    }

    public int getItemCount() {
        return mSearchResultItems.size();
    }

    public boolean hasNext(SearchResultItem searchResultItem) {
        return (searchResultItem != null) && (searchResultItem.getListIndex() < (getItemCount() - 1));
    }

    /**
     * Needs a non-null item; check with hasNext first.
     */
    public SearchResultItem getNext(SearchResultItem searchResultItem) {
        if (searchResultItem.getListIndex() < (getItemCount() - 1)) {
            return mSearchResultItems.get(searchResultItem.getListIndex() + 1);
        }
        return null;
    }

    public boolean hasPrevious(SearchResultItem searchResultItem) {
        return (searchResultItem != null) && (searchResultItem.getListIndex() > 0);
    }

    public SearchResultItem getPrevious(SearchResultItem searchResultItem) {
        if (searchResultItem.getListIndex() > 0) {
            return mSearchResultItems.get(searchResultItem.getListIndex() - 1);
        }
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mResultsAvailable);
        dest.writeByte(mNextPageAvailable ? (byte) 1 : (byte) 0);
        dest.writeValue(mSortType.toString());
        // An empty list writes only the 0 flag, so the reader leaves its list empty.
        if (mSearchResultItems != null && mSearchResultItems.size() > 0) {
            dest.writeInt(1);
            dest.writeTypedList(mSearchResultItems);
        } else {
            dest.writeInt(0);
        }
        dest.writeLong(mRandomSeed);
        // Stored as written and not recounted from the items on read.
        dest.writeInt(mNumberLocationItems);
        dest.writeValue(mPaginationId);
        dest.writeInt(mPaginationPid);
        dest.writeByte(mIsRadiusSearch ? (byte) 1 : (byte) 0);
        // The byte tells readFromParcel whether a Vertical follows; with 0 the field stays null.
        if (mVertical != null) {
            dest.writeByte((byte)1);
            dest.writeParcelable(mVertical, 0);
        } else {
            dest.writeByte((byte)0);
        }
    }

    protected void readFromParcel(Parcel src) {
        // initialize with values from a Parcel
        mResultsAvailable = src.readInt();
        mNextPageAvailable = src.readByte() != 0;
        mSortType = SortType.getSortTypeForString((String) src.readValue(String.class.getClassLoader()));
        int hasItems = src.readInt();
        if (hasItems > 0) {
            src.readTypedList(mSearchResultItems, SearchResultItem.CREATOR);
        }
        mRandomSeed = src.readLong();
        mNumberLocationItems = src.readInt();
        mPaginationId = (String) src.readValue(String.class.getClassLoader());
        mPaginationPid = src.readInt();
        mIsRadiusSearch = src.readByte() > 0;
        if (src.readByte() > 0) {
            mVertical = src.readParcelable(Vertical.class.getClassLoader());
        }
    }
}
