package de.lanteto.android.searchresult;

import de.lanteto.android.data.searchresult.SearchResultAbstract;

/**
 * Holds the current search result in a static field.
 */
public class SearchResultHolder {

    /**
     * One process-wide slot. Each set replaces the previous result.
     */
    private static SearchResultAbstract mSearchResult;

    public static void setCurrentSearchResult(SearchResultAbstract searchResult) {
        mSearchResult = searchResult;
    }

    public static SearchResultAbstract getSearchResult() {
        return mSearchResult;
    }
}
