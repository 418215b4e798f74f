/*
 * Runs a login request and reports the result to one listener; it accepts any QueryConfiguration.
 * On success the reply goes through UserAuthenticationParser. Five of its fields are then
 * forwarded in this order: user id, name, email, message and session key. On failure the message
 * and error id pass through. The listener is final, so it is fixed at construction, and a null one
 * makes both callbacks do nothing.
 */
package de.lanteto.android.net.userauthentication;

import de.lanteto.android.net.QueryConfiguration;
import de.lanteto.android.net.TelegateWebserviceQuery;

import org.json.JSONObject;

public class LoginQuery extends TelegateWebserviceQuery {

    private static String LOG_TAG = LoginQuery.class.getSimpleName();

    /**
     * Error ids from 43000 to 43007, one per constant; they are plain values for comparing an
     * errorId and are not used inside this class.
     */
    public static final int USER_STATUS_ACTIVATION_PENDING_ERROR = 43004;
    public static final int USER_STATUS_DELETE_ERROR = 43003;
    public static final int LOGIN_OR_EMAIL_DOESNT_EXIST_ERROR = 43002;
    public static final int LOGIN_DOESNT_MATCH_ERROR = 43001;
    public static final int DEFAULT_ERROR_USER_MASTER = 43000;
    public static final int USER_NOT_FOUND_ERROR = 43007;
    public static final int USER_STATUS_PENDING_ERROR = 43006;
    public static final int USER_STATUS_HOLD_ERROR = 43005;

    private final OnLoginQueryFinishedListener mQueryFinishedListener;

    public interface OnLoginQueryFinishedListener {

        public void onLoginQueryError(String errorMessage, int errorId);

        public void onLoginQueryFinished(String userId, String username, String email, String message, String sessionKey);
    }

    public LoginQuery(QueryConfiguration configuration, OnLoginQueryFinishedListener listener) {

        super(configuration);

        mQueryFinishedListener = listener;
    }

    @Override
    protected void onQuerySuccess(JSONObject result) {

        if (mQueryFinishedListener != null) {

            UserAuthenticationParser parser = new UserAuthenticationParser();

            UserAuthenticationResponseData responseData = parser.parseResponse(result);

            mQueryFinishedListener.onLoginQueryFinished(responseData.getUserId(), responseData.getUsername(),
                    responseData.getEmail(), responseData.getMessage(), responseData.getSessionKey());
        }

    }

    @Override
    protected void onQueryFailure(String errorMessage, int errorId) {

        if (mQueryFinishedListener != null) {

            mQueryFinishedListener.onLoginQueryError(errorMessage, errorId);
        }

    }

}
