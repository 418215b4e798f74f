package de.lanteto.android.net.detail;

import de.lanteto.android.data.searchresult.SearchResultItemEntry;

/**
 * Interface to get callback when DetailQuery is finished
 */
public interface OnDetailQueryFinishedListener {

    /**
     * This callback is called when the detail query is finished successfully.
     *
     * @param entry detail of the searched business entry
     */
    void onDetailQueryFinished(SearchResultItemEntry entry);

    /**
     * This callback is called when the DetailQuery got an error
     * 
     * @param errorMessage message of the error, null if no error message is available
     * @param statusCode error code, -1 if no status code was available
     */
    void onDetailQueryError(String errorMessage, int statusCode);
}
