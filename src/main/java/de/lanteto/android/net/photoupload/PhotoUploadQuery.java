/*
 * Turns the outcome of a photo upload request into calls on a listener. On success it reads the
 * optional "text" from the response's "success" object. On failure it logs and forwards the error
 * message and code unchanged. Both callbacks also return the configuration the query was built
 * with, so the listener can tell which image the result belongs to.
 */
package de.lanteto.android.net.photoupload;

import de.lanteto.android.net.TelegateWebserviceQuery;
import de.lanteto.android.utils.LogWrapper;

import org.json.JSONObject;

/**
 * Uploads a photo to the server.
 */
public class PhotoUploadQuery extends TelegateWebserviceQuery
{
    /**
     * An invalid sessionKey error was returned from server.
     */
    public final int ERROR_CODE_INVALID_SESSION_KEY = 40115;

    /**
     * May be null, in which case both callbacks do nothing.
     */
    private OnPhotoUploadQueryFinishedListener mQueryFinishedListener;

    public interface OnPhotoUploadQueryFinishedListener
    {
        public void onPhotoUploadQueryFinished(String message, PhotoUploadQueryConfiguration queryConfig);

        public void onPhotoUploadQueryError(String errorMessage, int errorCode, PhotoUploadQueryConfiguration queryConfig);
    }

    public PhotoUploadQuery(PhotoUploadQueryConfiguration queryConfiguration, OnPhotoUploadQueryFinishedListener listener)
    {
        super(queryConfiguration);
        mQueryFinishedListener = listener;
    }

    @Override
    protected void onQuerySuccess(JSONObject responseJsonObject)
    {
        if (mQueryFinishedListener != null)
        {
            String message = null;
            // A missing "success" object or "text" key leaves message null instead of failing, so
            // the listener must accept a null message.
            final JSONObject successObj = responseJsonObject.optJSONObject("success");
            if (successObj != null)
            {
                message = successObj.optString("text", null);
            }
            // mQueryConfiguration is a base-class field, and the constructor accepts only a
            // PhotoUploadQueryConfiguration, which is the type this cast expects.
            mQueryFinishedListener.onPhotoUploadQueryFinished(message, (PhotoUploadQueryConfiguration) mQueryConfiguration);
        }
    }

    @Override
    protected void onQueryFailure(String errorMessage, int errorCode)
    {
        LogWrapper.d("PhotoUploadQuery", "onQueryFailure");
        if (mQueryFinishedListener != null)
        {
            mQueryFinishedListener.onPhotoUploadQueryError(errorMessage, errorCode, (PhotoUploadQueryConfiguration) mQueryConfiguration);
        }
    }

}
