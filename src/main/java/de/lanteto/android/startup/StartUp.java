/*
 * Runs the startup web query on request. On success it copies the response into shared singletons:
 * the server clock offset, the CDN template data, the quicksearch vertical menu and catalogue
 * icons, and the subject-list presets, and it caches most of them. It then schedules a local
 * broadcast six seconds later announcing that the startup query finished. The instance is a lazily
 * created singleton, and a failed query is only logged and sends no broadcast.
 */
package de.lanteto.android.startup;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;

import de.lanteto.android.app.LantetoApplication;
import de.lanteto.android.cdn.CDNTemplateData;
import de.lanteto.android.entrymessage.EntryMessagePresetValues;
import de.lanteto.android.quicksearch.vertical.QuickSearchVerticalCatalogueIconManager;
import de.lanteto.android.utils.LogWrapper;
import de.lanteto.android.vertical.QuicksearchMenuVerticalManager;

import org.json.JSONArray;
import org.json.JSONObject;

public class StartUp implements StartUpQuery.OnStartUpQueryFinishedListener {

    public static final String ACTION_STARTUP_QUERY_FINISHED = "de.lanteto.android.STARTUP_QUERY_FINISHED";

    /**
     * Created on the thread that first builds the singleton, so that thread needs a Looper, and
     * the delayed broadcast runs there.
     */
    private final Handler mBroadcastHandler = new Handler();

    private final Runnable mBroadcastRunnable = new Runnable() {

        @Override
        public void run() {
            Intent intent = new Intent();
            intent.setAction(ACTION_STARTUP_QUERY_FINISHED);

            LocalBroadcastManager.getInstance(
                    LantetoApplication.getComponent().context().getApplicationContext()).sendBroadcast(intent);
        }
    };

    /**
     * Six seconds, in milliseconds, between applying the response and sending the finished
     * broadcast.
     */
    private final int BROADCAST_SEND_DELAY = 6 * 1000;

    private static StartUp mInstance;

    private StartUp() {
    }

    public static StartUp getInstance() {
        // initializes the vertical icon manager before the startup instance is used
        QuickSearchVerticalCatalogueIconManager.getInstance();

        if (mInstance == null) {
            mInstance = new StartUp();
        }

        return mInstance;
    }

    public void requestStartUpData() {
        // Each call builds a new query whose configuration sends the startup command, and this
        // object becomes its listener.
        StartUpQuery startUpQuery = new StartUpQuery(new StartUpQueryConfiguration());
        startUpQuery.setOnStartUpQueryFinishedListener(this);
        startUpQuery.start();
    }

    @Override
    public void onStartUpQueryFinished(JSONObject response) {
        JSONObject startupObject = response.optJSONObject("startup");
        // Device seconds minus server seconds: a device time of 1000 and a server time of 990 give
        // 10, which ServerTime subtracts back out.
        long difference = (System.currentTimeMillis() / 1000) - startupObject.optLong("time");
        ServerTime.getInstance().setServerTimeDifference(difference);

        JSONObject cdnObject = response.optJSONObject("cdn");
        CDNTemplateData.getInstance().setData(cdnObject);
        CDNTemplateData.getInstance().writeDataToCache(cdnObject);

        JSONObject verticalObject = response.optJSONObject("vertical");
        // Without a vertical section, the icon manager is still initialised and cached with null,
        // while the quicksearch menu manager is not called at all.
        if (verticalObject != null) {
            JSONArray quicksearchArray = verticalObject.optJSONArray("quicksearch");
            QuicksearchMenuVerticalManager.getInstance().initWithServerResponse(quicksearchArray);

            JSONObject leadFormsObject = verticalObject.optJSONObject("leadforms");
            QuickSearchVerticalCatalogueIconManager.getInstance().initWithServerResponse(leadFormsObject);
            QuickSearchVerticalCatalogueIconManager.getInstance().writeDataToCache(leadFormsObject);
        } else {
            QuickSearchVerticalCatalogueIconManager.getInstance().initWithServerResponse(null);
            QuickSearchVerticalCatalogueIconManager.getInstance().writeDataToCache(null);
        }

        JSONArray subjectListArray = response.optJSONArray("subjectList");
        EntryMessagePresetValues.getInstance().initWithServerResponse(subjectListArray);
        EntryMessagePresetValues.getInstance().writeDataToCache(subjectListArray);

        // Each successful response posts another delayed broadcast, and any broadcast already
        // pending is not cancelled.
        mBroadcastHandler.postDelayed(mBroadcastRunnable, BROADCAST_SEND_DELAY);
    }

    @Override
    public void onStartUpQueryError() {
        LogWrapper.d("StartUp", "onStartUpQueryError");
    }
}
