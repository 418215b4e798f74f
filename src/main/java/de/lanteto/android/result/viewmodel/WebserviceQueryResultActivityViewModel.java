/*
 * Runs at most one webservice query at a time and relays its start, finish and cancel callbacks to
 * the inherited query notifications. startQuery cancels any running query, registers this object
 * as the state listener and starts the new one; clearing the view model cancels whatever is still
 * running.
 */
package de.lanteto.android.result.viewmodel;

import de.lanteto.android.net.TelegateWebserviceQuery;

public abstract class WebserviceQueryResultActivityViewModel extends ResultActivityViewModel implements TelegateWebserviceQuery.QueryStateListener {
    protected TelegateWebserviceQuery mQuery = null;
    private QueryError mQueryError;

    @Override
    protected void onCleared() {
        super.onCleared();
        cancelQuery();
    }

    protected void startQuery(final TelegateWebserviceQuery query) {
        // Cancelling first means a replaced query is stopped rather than left running; passing
        // null only stops the current query.
        cancelQuery();
        mQuery = query;
        if (mQuery != null) {
            mQuery.setQueryStateListener(this);
            mQuery.start();
        }
    }

    protected void cancelQuery() {
        if (mQuery != null) {
            mQuery.cancelQuery();
            mQuery = null;
        }
    }

    public QueryError getError() {
        return mQueryError;
    }

    public void setError(QueryError error) {
        mQueryError = error;
    }

    /**
     * @return true if there are some Items, otherwise false
     */
    public boolean hasLocationItems() {
        return false;
    }

    @Override
    public void onQueryStarted() {
        notifyOnQueryStarted();
    }

    @Override
    public void onQueryFinished() {
        notifyOnQueryFinished();
    }

    /**
     * A cancelled query is reported with the same finished notification as a completed one.
     */
    @Override
    public void onQueryCanceled() {
        notifyOnQueryFinished();
    }

    public class QueryError {
        public String mMessage;
        public int mErrorCode;

        public QueryError(String message, int errorCode) {
            mMessage = message;
            mErrorCode = errorCode;
        }
    }
}
