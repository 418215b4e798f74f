/*
 * Combined favorites and history result that also records how many of its items are history
 * entries. Adding a result replaces the current contents, and the count is carried through
 * parceling after the base class's data.
 */
package de.lanteto.android.favorites;

import android.os.Parcel;
import android.os.Parcelable;

import de.lanteto.android.data.searchresult.SearchResultAbstract;
import de.lanteto.android.utils.LogWrapper;

public class FavoritesSearchResult extends SearchResultAbstract {

    private static final String LOG_TAG = FavoritesSearchResult.class.getSimpleName();

    /**
     * Unparceling goes through the private constructor and the base class's Parcel handling.
     */
    public static final Parcelable.Creator<FavoritesSearchResult> CREATOR = new Parcelable.Creator<FavoritesSearchResult>() {

        @Override
        public FavoritesSearchResult createFromParcel(final Parcel in) {
            return new FavoritesSearchResult(in);
        }

        @Override
        public FavoritesSearchResult[] newArray(final int size) {
            return new FavoritesSearchResult[size];
        }
    };

    /**
     * Set by the view model from the size of the history list, and 0 until set.
     */
    private int mHistoryEntriesNumber;

    public FavoritesSearchResult() {
    }

    private FavoritesSearchResult(Parcel src) {
        super(src);
    }

    @Override
    public void addSearchResult(final SearchResultAbstract searchResult) {
        // clear on every add operation
        clear();
        // Because of the clear above, the added result replaces the current contents. The history
        // count is taken only from a FavoritesSearchResult, and for other types the failed cast is
        // just logged and the old count stays.
        super.addSearchResult(searchResult);
        try {
            FavoritesSearchResult favoritesSearchResult = (FavoritesSearchResult) searchResult;
            mHistoryEntriesNumber = favoritesSearchResult.getHistoryEntriesNumber();
        } catch (ClassCastException e) {
            LogWrapper.d(LOG_TAG, "addSearchResult(): " + e);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after the base data, and readFromParcel must read it back in that same order.
        dest.writeInt(mHistoryEntriesNumber);
    }

    @Override
    protected void readFromParcel(Parcel src) {
        super.readFromParcel(src);
        this.mHistoryEntriesNumber = src.readInt();
    }

    public void setHistoryEntriesNumber(final int historyEntriesNumber) {
        mHistoryEntriesNumber = historyEntriesNumber;
    }

    public int getHistoryEntriesNumber() {
        return mHistoryEntriesNumber;
    }

}
