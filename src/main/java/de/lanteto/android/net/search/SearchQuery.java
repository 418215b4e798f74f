package de.lanteto.android.net.search;

import de.lanteto.android.data.searchresult.SearchResultAbstract;
import de.lanteto.android.net.TelegateWebserviceQuery;

/**
 * Base class for all search queries, it is used to propagate the result to client. It strives to offer a generic interface for handling the
 * parsed search results.<br/>
 * Results are delivered as a subclass of {@link SearchResultAbstract} representing a wrapper for the resulting entries.
 */
public abstract class SearchQuery extends TelegateWebserviceQuery {

    /**
     * Callback interface for handling the parsed results of search queries.
     * 
     */
    public interface OnSearchQueryFinishedListener {

        /**
         * Handler method for receiving result(s).
         * 
         * @param result
         *            search result wrapper object
         */
        void onSearchQueryFinished(SearchResultAbstract result);

        /**
         * Handler method for receiving error messages regarding the searchquery.
         * 
         * @param message
         *            error message
         * @param errorType
         *            error code
         */
        void onSearchQueryError(String message, int errorType);

    }

    /**
     * May be null. It is protected so subclasses can deliver their own parsed results through it.
     */
    protected OnSearchQueryFinishedListener mQueryFinishedListener;

    /**
     * Constructor using an Instance of {@link OnSearchQueryFinishedListener}.
     * 
     * @param configuration
     *            QueryConfiguration
     * @param listener
     *            OnSearchQueryFinishedListener
     */
    public SearchQuery(final SearchQueryConfiguration configuration, final OnSearchQueryFinishedListener listener) {
        // Failure handling is shared here; success parsing and delivery are left to subclasses.
        super(configuration);
        mQueryFinishedListener = listener;
    }

    /**
     * Calls {@link OnSearchQueryFinishedListener#onSearchQueryError(String, int)} from the {@link OnSearchQueryFinishedListener}-Instance.
     */
    @Override
    protected void onQueryFailure(final String errorMessage, final int errorType) {
        // With no listener set, the error is dropped.
        if (mQueryFinishedListener != null) {
            mQueryFinishedListener.onSearchQueryError(errorMessage, errorType);
        }

    }

}
