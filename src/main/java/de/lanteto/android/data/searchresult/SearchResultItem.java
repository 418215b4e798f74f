/*
 * Serves as the abstract base for every entry in a search result list, and handles polymorphic
 * parcelling. writeToParcel writes the item's type ordinal first, then id, pid and list index,
 * then the subclass's own values through writeValuesToParcel. CREATOR reads that ordinal, builds
 * the matching subclass with its no-argument constructor, and calls readFromParcel. readFromParcel
 * reads the common fields and then delegates to readValuesFromParcel. Reads must follow exactly
 * the order of the writes.
 */
package de.lanteto.android.data.searchresult;

import android.os.Parcel;
import android.os.Parcelable;

import de.lanteto.android.app.fragments.map.MapFragmentItemInterface;
import de.lanteto.android.data.events.EventLocationItem;
import de.lanteto.android.data.gasstations.GasStation;
import de.lanteto.android.data.traffic.Traffic;
import de.lanteto.android.utils.LogWrapper;

public abstract class SearchResultItem implements MapFragmentItemInterface {
    abstract protected SearchResultItemType getSearchResultItemType();

    /**
     * Each constant's ordinal is the number stored in the parcel, so reordering or inserting
     * constants changes how existing parcels are decoded.
     */
    public enum SearchResultItemType {
        ITEM_TYPE_ENTRY,
        ITEM_TYPE_GAS_STATION,
        ITEM_TYPE_TRAFFIC,
        ITEM_TYPE_EVENT
    }

    public static Parcelable.Creator<SearchResultItem> CREATOR = new Parcelable.Creator<SearchResultItem>() {
        public SearchResultItem createFromParcel(Parcel in) {
            // Consumes the leading ordinal written by writeToParcel; an ordinal outside the enum's
            // range makes the array access throw.
            SearchResultItemType type = SearchResultItemType.values()[in.readInt()];
            SearchResultItem searchResultItem = null;

            switch (type) {
                case ITEM_TYPE_ENTRY:
                    searchResultItem = new SearchResultItemEntry();
                    break;
                case ITEM_TYPE_GAS_STATION:
                    searchResultItem = new GasStation();
                    break;
                case ITEM_TYPE_TRAFFIC:
                    searchResultItem = new Traffic();
                    break;
                case ITEM_TYPE_EVENT:
                    searchResultItem = new EventLocationItem();
                    break;
                // Every constant has a case, so a null result only occurs for a constant added
                // without a matching case here.
                default:
                    break;
            }

            if (searchResultItem != null) {
                // Reading starts at mId because the ordinal was already consumed above.
                searchResultItem.readFromParcel(in);
            }
            return searchResultItem;
        }

        public SearchResultItem[] newArray(int size) {
            return new SearchResultItem[size];
        }
    };

    /**
     * Position of this item in its owning SearchResultAbstract list, assigned by addItem and
     * shifted by removeItem; getNext and getPrevious index the list with it.
     */
    private int mListIndex;
    private String mId = null;
    /**
     * -1 marks an unset pid.
     */
    private int mPid = -1;
    protected String mEntryId = null;

    public int getListIndex() {
        return mListIndex;
    }

    public void setListIndex(int index) {
        mListIndex = index;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public int getPid() {
        return mPid;
    }

    public void setPid(int pId) {
        this.mPid = pId;
    }

    public String getEntryId() {
        return mEntryId;
    }

    public void setEntryId(String mEntryId) {
        this.mEntryId = mEntryId;
    }

    /**
     * is data of search result item showable in map
     * @return true if item has valid location data - otherwise false
     */
    abstract public boolean isShowableInMap();

    abstract public boolean hasPrimaryPhoneNumber();

    abstract public String getPrimaryPhoneNumberString();

    public void writeToParcel(Parcel dest, int flags) {
        // The type ordinal must come first so CREATOR can choose the subclass before any other
        // value is read.
        dest.writeInt(getSearchResultItemType().ordinal());
        dest.writeValue(mId);
        LogWrapper.d("SearchResultItem", "writeToParcel: mId = " + mId);
        dest.writeInt(mPid);
        dest.writeInt(mListIndex);
        writeValuesToParcel(dest);
    }

    /**
     * Mirrors writeToParcel after the ordinal: mId, pid, list index, then subclass values.
     */
    protected void readFromParcel(Parcel src) {
        mId = (String) src.readValue(String.class.getClassLoader());
        LogWrapper.d("SearchResultItem", "readFromParcel: mId = " + mId);
        mPid = src.readInt();
        mListIndex = src.readInt();
        readValuesFromParcel(src);
    }

    /**
     * writes derived type specific values to the parcel
     * called by writeToParcel() after the common values
     */
    protected abstract void writeValuesToParcel(Parcel dest);

    /**
     * reads derived type specific values from the parcel
     * called by readFromParcel() after the common values
     */
    protected abstract void readValuesFromParcel(Parcel src);
}
