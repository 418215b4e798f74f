/*
 * Query configuration for the startup request. Its parameters hold only the command "startup", it
 * reports the startup query type, and the Parcel constructor restores state through the
 * superclass.
 */
package de.lanteto.android.startup;

import android.os.Parcel;

import de.lanteto.android.net.QueryConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

public class StartUpQueryConfiguration extends QueryConfiguration {

    public StartUpQueryConfiguration() {
        super();
    }

    @Override
    public JSONObject createQueryParameters() {
        JSONObject queryParameters = new JSONObject();
        appendCommandParameterToQueryParameters(queryParameters);
        return queryParameters;
    }

    @Override
    protected void appendCommandParameterToQueryParameters(JSONObject queryParameters) {
        // JSONObject.put throws only for a null key or a non-finite number, and neither can occur
        // here.
        try {
            queryParameters.put("command", "startup");
        } catch (JSONException e) {
        }
    }

    @Override
    public QueryConfigurationType getQueryConfigurationType() {
        return QueryConfigurationType.QUERY_TYPE_STARTUP;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /* Parcelable implementation */
    public StartUpQueryConfiguration(Parcel src) {
        super(src);
    }
}
