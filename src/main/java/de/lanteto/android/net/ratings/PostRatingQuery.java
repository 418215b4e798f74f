package de.lanteto.android.net.ratings;

import de.lanteto.android.net.TelegateWebserviceQuery;

import org.json.JSONObject;

/**
 * Posts a star rating with an optional text for an entry, and reports the outcome to the listener.
 */
public class PostRatingQuery extends TelegateWebserviceQuery
{
    /**
     * Auth error: Unknown User Error account deleted.
     */
    public static final int USER_STATUS_DELETE_ERROR = 44001;

    /**
     * Auth error: Unknown User Error account activation pending.
     */
    public static final int USER_STATUS_ACTIVATION_PENDING_ERROR = 44002;

    /**
     * Auth error: Unknown User Error account hold.
     */
    public static final int USER_STATUS_HOLD_ERROR = 44003;

    /**
     * Auth error: Unknown User Error account pending.
     */
    public static final int USER_STATUS_PENDING_ERROR = 44004;

    /**
     * Auth error: Unknown User User account not found.
     */
    public static final int USER_STATUS_NOT_FOUND_ERROR = 44005;

    /**
     *  An invalid sessionKey error was returned from server.
     */
    public static final int USER_STATUS_SESSION_INVALID = 40115;

    private OnPostRatingQueryFinishedListener mQueryFinishedListener;

    public interface OnPostRatingQueryFinishedListener
    {
        void onPostRatingQueryFinished(String message);

        /**
         * errorCode can be compared with the USER_STATUS_* constants above. 40115 is the same
         * invalid-session code that PhotoUploadQuery uses.
         */
        void onPostRatingQueryError(String errorMessage, int errorCode);
    }

    public PostRatingQuery(PostRatingQueryConfiguration queryConfiguration, OnPostRatingQueryFinishedListener listener)
    {
        super(queryConfiguration);
        mQueryFinishedListener = listener;
    }

    @Override
    protected void onQuerySuccess(JSONObject responseJsonObject)
    {
        // Without a listener the server response is ignored.
        if (mQueryFinishedListener != null)
        {
            String message = null;
            final JSONObject successObj = responseJsonObject.optJSONObject("success");
            if (successObj != null)
            {
                // The message is null unless the response contains success.text.
                message = successObj.optString("text", null);
            }
            mQueryFinishedListener.onPostRatingQueryFinished(message);
        }

    }

    @Override
    protected void onQueryFailure(String errorMessage, int errorCode)
    {
        if (mQueryFinishedListener != null)
        {
            mQueryFinishedListener.onPostRatingQueryError(errorMessage, errorCode);
        }
    }

}
