/*
 * Describes a password login, sending {"command": "login", "user": {"nameOrEmail": <name>,
 * "password": <password>}}; the name field may hold a user name or an email. Both strings are
 * parceled after the superclass fields, user name first.
 */
package de.lanteto.android.net.userauthentication;

import android.os.Parcel;

import de.lanteto.android.net.QueryConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginQueryConfiguration extends QueryConfiguration {

    private String mPassword;
    private String mUsername;

    public LoginQueryConfiguration(String username, String password) {

        mUsername = username;
        mPassword = password;

    }

    @Override
    public JSONObject createQueryParameters() {

        final JSONObject queryParameters = new JSONObject();

        // command
        appendCommandParameterToQueryParameters(queryParameters);

        return queryParameters;
    }

    @Override
    protected void appendCommandParameterToQueryParameters(JSONObject queryParameters) {

        try {

            queryParameters.put("command", "login");

            final JSONObject user = new JSONObject();

            user.put("nameOrEmail", mUsername);
            // Under org.json rules a null password or name removes that key from "user" instead of
            // sending null.
            user.put("password", mPassword);

            queryParameters.put("user", user);

        } catch (JSONException e) {
        }

    }

    @Override
    public QueryConfigurationType getQueryConfigurationType() {

        return QueryConfigurationType.QUERY_TYPE_LOGIN;

    }

    /* Parcelable */

    @Override
    public int describeContents() {
        return 0;
    }

    public LoginQueryConfiguration(Parcel src) {
        super(src);

        // Read order must match writeToParcel, user name then password; swapping either side would
        // swap the two values after a round trip.
        mUsername = (String) src.readValue(String.class.getClassLoader());
        mPassword = (String) src.readValue(String.class.getClassLoader());

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        super.writeToParcel(dest, flags);

        dest.writeValue(mUsername);
        dest.writeValue(mPassword);

    }

}
