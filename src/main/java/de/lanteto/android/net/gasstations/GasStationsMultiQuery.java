/*
 * Runs the multi fuel type gas station query through the inherited webservice query and reports
 * the outcome to one listener. On success the JSON response is parsed with GasStationsMultiParser
 * into a fuel-type table. On failure the error message and status code are passed on unchanged.
 */
package de.lanteto.android.net.gasstations;

import de.lanteto.android.data.gasstations.FuelType;
import de.lanteto.android.data.gasstations.GasStation;
import de.lanteto.android.net.TelegateWebserviceQuery;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONObject;

public class GasStationsMultiQuery extends TelegateWebserviceQuery {
    public static final String ACTION_GAS_STATIONS_MULTI_QUERY_FINISHED = "de.lanteto.android.ACTION_GAS_STATIONS_MULTI_QUERY_FINISHED";
    public static final String ACTION_GAS_STATIONS_MULTI_QUERY_FAILED = "de.lanteto.android.ACTION_GAS_STATIONS_MULTI_QUERY_FAILED";

    private OnGasStationsMultiQueryFinishedListener mQueryFinishedListener;

    public GasStationsMultiQuery(GasStationsMultiQueryConfiguration queryConfiguration,
            OnGasStationsMultiQueryFinishedListener queryFinishedListener) {
        super(queryConfiguration);
        mQueryFinishedListener = queryFinishedListener;
    }

    @Override
    protected void onQuerySuccess(JSONObject queryResult) {
        // Parsing is skipped when no listener was given, since no one would receive the table.
        if (mQueryFinishedListener != null) {
            GasStationsMultiParser gasStationsMultiParser = new GasStationsMultiParser();
            Hashtable<FuelType, ArrayList<GasStation>> fuelTypeGasStationsTable = gasStationsMultiParser.parseResponse(queryResult);
            mQueryFinishedListener.onGasStationsMultiQueryFinished(fuelTypeGasStationsTable);
        }
    }

    @Override
    protected void onQueryFailure(String errorMessage, int statusCode) {
        if (mQueryFinishedListener != null) {
            mQueryFinishedListener.onGasStationsMultiQueryError(errorMessage, statusCode);
        }
    }

    /**
     * Receives either the parsed table from onQuerySuccess or the message and status code from
     * onQueryFailure.
     */
    public interface OnGasStationsMultiQueryFinishedListener {
        public void onGasStationsMultiQueryFinished(Hashtable<FuelType, ArrayList<GasStation>> fuelTypeGasStationsTable);
        public void onGasStationsMultiQueryError(String errorMsg, int statusCode);
    }
}
