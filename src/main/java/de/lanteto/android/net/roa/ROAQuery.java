/*
 * Sends ROA tracking without handling the reply: both callbacks are empty, so the server's result
 * and any failure are dropped without notice.
 */
package de.lanteto.android.net.roa;

import de.lanteto.android.net.TelegateWebserviceQuery;

import org.json.JSONObject;

public class ROAQuery extends TelegateWebserviceQuery {

    public ROAQuery(final ROAQueryConfiguration configuration) {
        super(configuration);

    }

    @Override
    protected void onQuerySuccess(final JSONObject result) {

    }

    @Override
    protected void onQueryFailure(final String errorMessage, final int errorCode) {
    }
}
