package de.lanteto.android.net.detail;

import de.lanteto.android.data.searchresult.SearchResultItemEntry;
import de.lanteto.android.net.TelegateWebserviceQuery;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Query that asks the webservice for multi search detail results.
 */
public class MultiSearchDetailQuery extends TelegateWebserviceQuery {

    protected OnMultiSearchDetailQueryFinishedListener mQueryFinishedListener;

    public MultiSearchDetailQuery(
            MultiSearchDetailQueryConfiguration queryConfiguration,
            OnMultiSearchDetailQueryFinishedListener listener) {
        super(queryConfiguration);
        mQueryFinishedListener = listener;
    }

    @Override
    protected void onQuerySuccess(JSONObject response) {
        if (mQueryFinishedListener != null) {

            // The entry is expected under modules, then tradeNameMEinBE, then entries. If any
            // level is missing, control falls through to the generic error at the end.
            JSONObject modules = response.optJSONObject("modules");
            if (modules != null) {
                JSONObject tradeNameMEinBE = modules
                        .optJSONObject("tradeNameMEinBE");
                if (tradeNameMEinBE != null) {
                    JSONArray entries = tradeNameMEinBE
                            .optJSONArray("entries");
                    if (entries != null && entries.length() > 0) {
                        SearchResultItemEntry entry;
                        try {
                            // Only the first entry is used.
                            JSONObject data = entries.getJSONObject(0);
                            Long requestTimestamp = ((MultiSearchDetailQueryConfiguration) mQueryConfiguration)
                                    .getRequestTimestamp();
                            if (requestTimestamp != null) {
                                try {
                                    // The request time is stamped into the entry JSON before
                                    // parsing. If adding it fails, the entry is still delivered.
                                    data.put("requestTimestamp",
                                            requestTimestamp);
                                } catch (JSONException e) {
                                    // ignore exception here, requestTimestamp
                                    // is optional
                                }
                            }
                            entry = new SearchResultItemEntry(data);
                            if (entry != null) {
                                mQueryFinishedListener
                                        .onMultiSearchDetailQueryFinished(entry);
                                // Returning here keeps the error callback below from also firing
                                // after a successful delivery.
                                return;
                            }
                        } catch (JSONException e) {
                        }
                    }
                }
            }
            // Reached for every missing, empty or unparseable response. It is reported with a null
            // message and -1, which the listener contract reads as no message and no status code.
            mQueryFinishedListener.onMultiSearchDetailQueryError(null, -1);
        }
    }

    @Override
    protected void onQueryFailure(String errorMessage, int errorCode) {
        if (mQueryFinishedListener != null) {
            mQueryFinishedListener.onMultiSearchDetailQueryError(errorMessage,
                    errorCode);
        }
    }

    public interface OnMultiSearchDetailQueryFinishedListener {

        /**
         * This callback is called when the detail query is finished successfully.
         *
         * @param entry detail of the searched business entry
         */
        void onMultiSearchDetailQueryFinished(SearchResultItemEntry entry);

        /**
         * This callback is called when the MultisearchDetailQuery got an error
         *
         * @param errorMessage message of the error, null if no error message is available
         * @param statusCode error code, -1 if no status code was available
         */
        void onMultiSearchDetailQueryError(String errorMessage, int statusCode);
    }

}
