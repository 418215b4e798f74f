/*
 * Runs a detail request for one entry and turns the webservice's JSON answer into one
 * SearchResultItemEntry for the registered listener. The base class sends the request built from
 * the DetailQueryConfiguration, then calls onQuerySuccess or onQueryFailure. On success, a parse
 * problem is routed into onQueryFailure, so the listener gets the error callback instead of the
 * result. The configuration's request timestamp is copied into the entry JSON before parsing.
 */
package de.lanteto.android.net.detail;

import de.lanteto.android.data.searchresult.SearchResultItemEntry;
import de.lanteto.android.net.TelegateWebserviceQuery;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Query that asks the webservice for detail results.
 */
public class DetailQuery extends TelegateWebserviceQuery {

    /**
     * May be null; both callback paths check it first, so without a listener the query does
     * nothing.
     */
    private OnDetailQueryFinishedListener mOnDetailQueryFinishedListener;

    public DetailQuery(DetailQueryConfiguration queryConfiguration, OnDetailQueryFinishedListener listener) {
        super(queryConfiguration);
        mOnDetailQueryFinishedListener = listener;
    }

    @Override
    protected void onQuerySuccess(JSONObject response) {
        if (mOnDetailQueryFinishedListener != null) {
            JSONArray entries = response.optJSONArray("entries");
            if (entries != null && entries.length() > 0) {
                try {
                    // Only the first element of "entries" is used; any further entries in the
                    // response are ignored.
                    JSONObject data = entries.getJSONObject(0);
                    // The constructor takes a DetailQueryConfiguration and hands it to the base
                    // class, which is why this cast is expected to hold.
                    Long requestTimestamp = ((DetailQueryConfiguration)mQueryConfiguration).getRequestTimestamp();
                    if (requestTimestamp != null){
                        try {
                            // Stored on the entry data so the parsed entry carries when the
                            // request was made; a failure here is swallowed so parsing still goes
                            // on.
                            data.put("requestTimestamp", requestTimestamp);
                        }
                        catch (JSONException e) {
                            // ignore exception here, requestTimestamp is optional
                        }
                    }
                    SearchResultItemEntry entry = new SearchResultItemEntry(data);
                    mOnDetailQueryFinishedListener.onDetailQueryFinished(entry);
                }
                catch (JSONException e) {
                    // -1 follows the listener's rule for "no status code available".
                    onQueryFailure("Error parsing detail response: " + e, -1);
                }
            }
            else {
                // A missing "entries" array and an empty one both end here.
                onQueryFailure("Error paring detail response: response does not contain any entry", -1);
            }
        }
    }

    @Override
    protected void onQueryFailure(String errorMessage, int errorCode) {
        if (mOnDetailQueryFinishedListener != null) {
            mOnDetailQueryFinishedListener.onDetailQueryError(errorMessage, errorCode);
        }
    }



}
