/*
 * Fetches event tiles from the webservice and hands the parsed list to a listener. The base class
 * runs the request for the given QueryConfiguration and calls onQuerySuccess or onQueryFailure.
 * Parsing is delegated to EventTilesResultParser, and failures pass the message and status code
 * through unchanged. Both callbacks do nothing when no listener was supplied. Two broadcast action
 * names for the outcome are defined here as well.
 */
package de.lanteto.android.net.events;

import de.lanteto.android.data.events.EventTileData;
import de.lanteto.android.data.events.EventTilesResultParser;
import de.lanteto.android.net.QueryConfiguration;
import de.lanteto.android.net.TelegateWebserviceQuery;

import java.util.ArrayList;

import org.json.JSONObject;

public class EventTilesQuery extends TelegateWebserviceQuery {
    
    /**
     * Receives either the parsed tile list or an error message with status code.
     */
    public interface OnEventTilesQueryFinishedListener {
        void onEventTilesQueryFinished(ArrayList<EventTileData> tiles);

        void onEventTilesQueryError(String errorMessage, int statusCode);
    }
    

    private OnEventTilesQueryFinishedListener mEventTilesFinishedListener;

    /**
     * Accepts any QueryConfiguration, not only an EventTilesQueryConfiguration.
     */
    public EventTilesQuery(QueryConfiguration queryConfiguration, OnEventTilesQueryFinishedListener listener) {
        super(queryConfiguration);
        mEventTilesFinishedListener = listener;
    }
    

    @Override
    protected void onQuerySuccess(JSONObject response) {
        if (mEventTilesFinishedListener != null) {
            // parseResult is static, so no parser state carries over between queries.
            ArrayList<EventTileData> result = EventTilesResultParser.parseResult(response);
            mEventTilesFinishedListener.onEventTilesQueryFinished(result);
        }
    }

    @Override
    protected void onQueryFailure(String errorMessage, int statusCode) {
        if (mEventTilesFinishedListener != null) {
            mEventTilesFinishedListener.onEventTilesQueryError(errorMessage, statusCode);
        }
    }

    /*
     * Broadcast actions for the event tiles query
     */
    public static final String ACTION_EVENT_TILES_QUERY_FINISHED = "de.lanteto.android.ACTION_EVENT_TILES_QUERY_FINISHED";
    public static final String ACTION_EVENT_TILES_QUERY_FAILED = "de.lanteto.android.ACTION_EVENT_TILES_QUERY_FAILED";
}
