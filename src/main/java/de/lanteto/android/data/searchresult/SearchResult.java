package de.lanteto.android.data.searchresult;

import android.os.Parcel;
import android.os.Parcelable;

import de.lanteto.android.utils.LogWrapper;

/**
 * Parcelled like the base class, with one byte for the fuzzy flag appended at the end.
 */
public class SearchResult extends SearchResultAbstract {

    private static final String LOG_TAG = SearchResult.class.getSimpleName();

    // no initializer: it would overwrite the value read by readFromParcel() during super(src)
    private boolean mIsFuzzy;

    public SearchResult() {
        super();
    }

    /**
     * Used only by CREATOR. super(src) calls the overridden readFromParcel, so mIsFuzzy is set
     * before this body runs.
     */
    private SearchResult(Parcel src) {
        super(src);
    }

    @Override
    public void addSearchResult(SearchResultAbstract otherSearchResult) {
        // add all items from the other search result
        super.addSearchResult(otherSearchResult);

        try {
            // If the other result is not a SearchResult, its items and common fields are already
            // merged and only the fuzzy flag keeps its old value.
            SearchResult otherSearchResultContacts = (SearchResult) otherSearchResult;

            // we use the fuzzy flag from the other search result
            mIsFuzzy = otherSearchResultContacts.isFuzzy();
        } catch (ClassCastException e) {
            LogWrapper.d(LOG_TAG, "addSearchResult(): " + e);
        }
    }

    // sets the fuzzy flag
    public void setIsFuzzy(boolean isFuzzy) {
        mIsFuzzy = isFuzzy;
    }

    // returns the fuzzy flag
    public boolean isFuzzy() {
        return mIsFuzzy;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after all base fields; readFromParcel reads it at the same position.
        dest.writeByte(mIsFuzzy ? (byte) 1 : (byte) 0);
    }

    @Override
    protected void readFromParcel(Parcel src) {
        super.readFromParcel(src);
        mIsFuzzy = src.readByte() > 0;
    }

    public static final Parcelable.Creator<SearchResult> CREATOR = new Parcelable.Creator<SearchResult>() {
        @Override
        public SearchResult createFromParcel(Parcel in) {
            return new SearchResult(in);
        }

        @Override
        public SearchResult[] newArray(int size) {
            return new SearchResult[size];
        }
    };
}
