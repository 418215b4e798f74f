/*
 * Sends the request built by DoubleOptInQueryConfiguration and reports its outcome to one
 * listener. On success the reply is run through UserAuthenticationParser and only its message is
 * forwarded. On failure the message and error id pass through unchanged. With a null listener both
 * paths do nothing.
 */
package de.lanteto.android.net.userauthentication;

import de.lanteto.android.net.TelegateWebserviceQuery;

import org.json.JSONObject;

public class DoubleOptInQuery extends TelegateWebserviceQuery {

    private static String LOG_TAG = DoubleOptInQuery.class.getSimpleName();

    public static final int ACTIVATION_PERIOD_ERROR = 43103;
    // Account was already deleted. Can't extend activation
    public static final int ALREADY_DELETED_ERROR = 43104;
    // Account is already activated. Can't extend activation
    public static final int ALREADY_ACTIVATED_ERROR = 43105;

    /**
     * Set once in the constructor with no setter, so a null listener stays null for the life of
     * the query.
     */
    private OnDoubleOptInQueryFinishedListener mQueryFinishedListener;

    public interface OnDoubleOptInQueryFinishedListener {

        public void onDoubleOptInQueryError(String errorMessage, int errorId);

        public void onDoubleOptInQueryFinished(String message);
    }

    public DoubleOptInQuery(DoubleOptInQueryConfiguration configuration, OnDoubleOptInQueryFinishedListener listener) {

        super(configuration);

        this.mQueryFinishedListener = listener;
    }

    @Override
    protected void onQuerySuccess(JSONObject result) {

        if (mQueryFinishedListener != null) {

            UserAuthenticationParser parser = new UserAuthenticationParser();

            // A fresh parser runs for each reply; other parsed fields, such as the user id or
            // session key, are not passed on.
            UserAuthenticationResponseData responseData = parser.parseResponse(result);

            mQueryFinishedListener.onDoubleOptInQueryFinished(responseData.getMessage());

        }
    }

    @Override
    protected void onQueryFailure(String errorMessage, int errorId) {

        if (mQueryFinishedListener != null) {

            mQueryFinishedListener.onDoubleOptInQueryError(errorMessage, errorId);

        }
    }
}
