/*
 * Stand-in for the Google Play services class TagManager. Tag Manager is not served here, so a
 * container is only ever the default one in the app's raw resource: loadContainerPreferNonDefault
 * reads that resource and answers through its PendingResult, with success if it holds a JSON
 * container and failure if it is missing or unreadable.
 */
package com.google.android.gms.tagmanager;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

public class TagManager {

    private static final String LOG_TAG = "TagManager";
    // the status codes of Play services' CommonStatusCodes
    private static final int STATUS_SUCCESS = 0;
    private static final int STATUS_INTERNAL_ERROR = 8;

    private static TagManager sInstance;

    private final Context mContext;
    private final DataLayer mDataLayer = new DataLayer();

    private TagManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized TagManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TagManager(context);
        }
        return sInstance;
    }

    public DataLayer getDataLayer() {
        return mDataLayer;
    }

    /**
     * @param containerId               the container asked for, named in the log only
     * @param defaultContainerResourceId the raw resource holding the default container
     */
    public PendingResult<ContainerHolder> loadContainerPreferNonDefault(String containerId,
                                                                       int defaultContainerResourceId) {
        int statusCode = STATUS_SUCCESS;
        try {
            new JSONObject(readRawResource(defaultContainerResourceId));
            Log.d(LOG_TAG, "container " + containerId + " loaded from its default resource");
        } catch (Resources.NotFoundException | IOException | JSONException e) {
            Log.w(LOG_TAG, "container " + containerId + " could not be loaded: " + e);
            statusCode = STATUS_INTERNAL_ERROR;
        }
        final ContainerHolder containerHolder = new ContainerHolder(new Status(statusCode));

        return new PendingResult<ContainerHolder>() {
            @Override
            public void setResultCallback(final ResultCallback<? super ContainerHolder> callback, long maxTime,
                                          TimeUnit timeUnit) {
                // the result is ready at once, so the time limit never comes into play
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(containerHolder);
                    }
                });
            }
        };
    }

    private String readRawResource(int resourceId) throws IOException {
        try (InputStream in = mContext.getResources().openRawResource(resourceId)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }
}
