/*
 * Builds the JSON body for a user status request from a single session key, and carries that key
 * across Android parcels. createQueryParameters creates an empty object that
 * appendCommandParameterToQueryParameters fills, and getQueryConfigurationType reports
 * QUERY_TYPE_USER_STATUS.
 */
package de.lanteto.android.net.userstatus;

import android.os.Parcel;

import de.lanteto.android.net.QueryConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

public class UserStatusQueryConfiguration extends QueryConfiguration {

    // Attributes
    private String mSessionKey;

    /**
     * Constructor
     *
     * @param sessionKey The session key of the logged in user
     */
    public UserStatusQueryConfiguration(String sessionKey) {
        mSessionKey = sessionKey;
    }


    @Override
    public JSONObject createQueryParameters() {
        JSONObject parameters = new JSONObject();

        appendCommandParameterToQueryParameters(parameters);

        return parameters;
    }


    @Override
    protected void appendCommandParameterToQueryParameters(JSONObject queryParameters) {
        try {
            // The resulting body is {"command":"userstatus","sessionParams":{"sessionKey":...}}.
            // With a null key, "sessionParams" stays an empty object, because put removes null
            // values.
            queryParameters.put("command", "userstatus");

            JSONObject sessionParams = new JSONObject();
            sessionParams.put("sessionKey", mSessionKey);

            queryParameters.put("sessionParams", sessionParams);
        } catch (JSONException e) {
            // should never happen
        }

    }


    @Override
    public QueryConfigurationType getQueryConfigurationType() {
        return QueryConfigurationType.QUERY_TYPE_USER_STATUS;
    }


    //region Parcelable

    public UserStatusQueryConfiguration(Parcel in) {
        // The superclass fields come before the session key in the parcel, so super(in) must read
        // them first, matching writeToParcel.
        super(in);

        mSessionKey = (String) in.readValue(String.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        // The key is the only value after the superclass data, and the Parcel constructor reads it
        // back from that position.
        dest.writeValue(mSessionKey);
    }

    //endregion
}
