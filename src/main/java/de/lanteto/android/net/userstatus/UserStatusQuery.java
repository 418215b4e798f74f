package de.lanteto.android.net.userstatus;

import de.lanteto.android.net.TelegateWebserviceQuery;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Query requesting the status of a user session. The bookmarks contained in the
 * response are delivered to the {@link UserStatusQueryFinishedListener}.
 */
public class UserStatusQuery extends TelegateWebserviceQuery {

    /**
     * This may be null. In that case neither result nor error is delivered.
     */
    private UserStatusQueryFinishedListener mQueryFinishedListener;

    /**
     * Constructor
     *
     * @param queryConfiguration The configuration of the user status query
     * @param queryListener      The listener receiving the result
     */
    public UserStatusQuery(UserStatusQueryConfiguration queryConfiguration, UserStatusQueryFinishedListener queryListener) {
        super(queryConfiguration);
        mQueryFinishedListener = queryListener;
    }

    /**
     * Extracts the bookmarks from the received {@link org.json.JSONObject} and delegates them
     *
     * @param resultObject The received JSON object.
     */
    @Override
    protected void onQuerySuccess(JSONObject resultObject) {
        // Parse the bookmark ids from the received JSON object
        if (mQueryFinishedListener != null) {
            ArrayList<String> bookmarkList = new ArrayList<String>();
            // A missing "sessionData" or "bookmarks" gives an empty array rather than null, so the
            // listener always gets a non-null array.
            JSONObject sessionData = resultObject.optJSONObject("sessionData");
            if (sessionData != null) {
                JSONArray jsonBookmarkArray = sessionData.optJSONArray("bookmarks");
                if (jsonBookmarkArray != null) {
                    for (int i = 0; i < jsonBookmarkArray.length(); i++) {
                        // An entry that getString rejects is logged and skipped. The resulting
                        // array can therefore be shorter than the JSON array, and the indices no
                        // longer line up.
                        try {
                            bookmarkList.add(jsonBookmarkArray.getString(i));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            // The array is sized exactly to the list, so toArray fills this array in place instead
            // of allocating a new one.
            String[] bookmarks = new String[bookmarkList.size()];
            bookmarkList.toArray(bookmarks);

            mQueryFinishedListener.onUserStatusQueryFinished(bookmarks);
        }
    }

    /**
     * Delegates the error message
     *
     * @param errorMessage The error message
     * @param errorCode    The custom error code from server
     */
    @Override
    protected void onQueryFailure(String errorMessage, int errorCode) {
        if (mQueryFinishedListener != null) {
            mQueryFinishedListener.onUserStatusQueryError(errorMessage, errorCode);
        }
    }


    /**
     * Interface of the listener executing the
     * {@link UserStatusQueryFinishedListener#onUserStatusQueryFinished(String[] bookmarks)}
     * or the
     * {@link UserStatusQueryFinishedListener#onUserStatusQueryError(String errorMessage, int errorCode)}
     * depending on the result the server delivered.
     */
    public static interface UserStatusQueryFinishedListener {
        /**
         * Returns the bookmarks of the user
         *
         * @param bookmarks The user's bookmarks
         */
        public void onUserStatusQueryFinished(String[] bookmarks);

        /**
         * Returns the error in order to handle the error message within in the UI
         *
         * @param errorMessage The error message as received by the server
         * @param errorCode    The custom error code from server
         */
        public void onUserStatusQueryError(String errorMessage, int errorCode);
    }

}
