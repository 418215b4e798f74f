/*
 * Runs a forgot-password request and reports the outcome to one listener. A successful reply is
 * parsed by UserAuthenticationParser and only its message is forwarded. A failure forwards the
 * message and error id as received. A null listener turns both callbacks into no-ops.
 */
package de.lanteto.android.net.userauthentication;

import de.lanteto.android.net.TelegateWebserviceQuery;

import org.json.JSONObject;

public class ForgotPasswordQuery extends TelegateWebserviceQuery {

    private static String LOG_TAG = ForgotPasswordQuery.class.getSimpleName();

    /**
     * Same value as LoginQuery.USER_STATUS_ACTIVATION_PENDING_ERROR, so either class's constant
     * matches that id.
     */
    public static final int USER_STATUS_ACTIVATION_PENDING_ERROR = 43004;

    private OnForgotPasswordQueryFinishedListener mQueryFinishedListener;

    public interface OnForgotPasswordQueryFinishedListener {

        public void onForgotPasswordQueryError(String errorMessage, int errorId);

        public void onForgotPasswordQueryFinished(String message);
    }

    public ForgotPasswordQuery(ForgotPasswordQueryConfiguration configuration,
            OnForgotPasswordQueryFinishedListener listener) {

        super(configuration);

        // No setter exists; the listener given here is the only one ever notified.
        this.mQueryFinishedListener = listener;
    }

    @Override
    protected void onQuerySuccess(JSONObject result) {
        if (mQueryFinishedListener != null) {

            UserAuthenticationParser parser = new UserAuthenticationParser();

            UserAuthenticationResponseData responseData = parser.parseResponse(result);

            mQueryFinishedListener.onForgotPasswordQueryFinished(responseData.getMessage());

        }
    }

    @Override
    protected void onQueryFailure(String errorMessage, int errorId) {
        if (mQueryFinishedListener != null) {

            mQueryFinishedListener.onForgotPasswordQueryError(errorMessage, errorId);

        }
    }
}
