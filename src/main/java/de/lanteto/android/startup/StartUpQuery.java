package de.lanteto.android.startup;

import de.lanteto.android.net.QueryConfiguration;
import de.lanteto.android.net.TelegateWebserviceQuery;

import org.json.JSONObject;

/**
 * Web service query for the startup command that forwards success and failure to one optional
 * listener.
 */
public class StartUpQuery extends TelegateWebserviceQuery {
    private static String LOG_TAG = StartUpQuery.class.getSimpleName();

    private OnStartUpQueryFinishedListener mOnStartUpQueryFinishedListener;

    public StartUpQuery(QueryConfiguration queryConfiguration) {
        super(queryConfiguration);
    }

    public void setOnStartUpQueryFinishedListener(OnStartUpQueryFinishedListener listener) {
        mOnStartUpQueryFinishedListener = listener;
    }

    /**
     * Without a listener the response is dropped.
     */
    @Override
    protected void onQuerySuccess(JSONObject jsonResponse) {
        if (mOnStartUpQueryFinishedListener != null) {
            mOnStartUpQueryFinishedListener.onStartUpQueryFinished(jsonResponse);
        }
    }

    /**
     * Error message and code are discarded; the listener learns only that the query failed.
     */
    @Override
    protected void onQueryFailure(String errorMessage, int errorCode) {
        if (mOnStartUpQueryFinishedListener != null) {
            mOnStartUpQueryFinishedListener.onStartUpQueryError();
        }
    }

    public interface OnStartUpQueryFinishedListener {

        /**
         * Called after startup query has been finished successfully.
         * 
         * @param response JSON response
         */
        void onStartUpQueryFinished(JSONObject response);

        /**
         * Called after startup query has been finished with error
         */
        void onStartUpQueryError();
    }
}
