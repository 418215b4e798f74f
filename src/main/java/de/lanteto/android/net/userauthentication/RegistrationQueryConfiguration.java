/*
 * Builds the JSON request body for a registration call from four user-entered values, and carries
 * those values across Android parcels. createQueryParameters starts with an empty object and lets
 * appendCommandParameterToQueryParameters add the "register" command and a nested "user" object.
 * getQueryConfigurationType reports QUERY_TYPE_REGISTER. The parcel constructor and writeToParcel
 * handle the superclass state first and then the four strings in a fixed order.
 */
package de.lanteto.android.net.userauthentication;

import android.os.Parcel;

import de.lanteto.android.net.QueryConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationQueryConfiguration extends QueryConfiguration {
    
    // Attributes
    private String mUsername;
    private String mEmail;
    private String mPassword;
    private String mPasswordRepetition;

    /**
     * Constructor
     * @param username The username of the new user
     * @param email The email address of the new user
     * @param password The password of the new user
     * @param passwordRepetition The repeated password of the new user
     */
    public RegistrationQueryConfiguration(String username, String email, String password, String passwordRepetition) {

        mUsername = username;
        mEmail = email;
        mPassword = password;
        mPasswordRepetition = passwordRepetition;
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
            // The resulting body looks like
            // {"command":"register","user":{"name":...,"email":...,"password":...,"password2":...}},
            // with the repeated password sent under "password2".
            queryParameters.put("command", "register");
            
            JSONObject userCredentials = new JSONObject();
            // When a field is null, its key is left out, because JSONObject.put removes the key
            // for a null value instead of storing JSON null.
            userCredentials.put("name", mUsername);
            userCredentials.put("email", mEmail);
            userCredentials.put("password", mPassword);
            userCredentials.put("password2", mPasswordRepetition);
            
            queryParameters.put("user", userCredentials);
        } catch (JSONException e) {
            // should never happen
        }
    }
    
    
    @Override
    public QueryConfigurationType getQueryConfigurationType() {
        return QueryConfigurationType.QUERY_TYPE_REGISTER;
    }

    
    //region Parcelable

    public RegistrationQueryConfiguration(Parcel in) {
        // The superclass data comes first in the parcel, so super(in) must consume it before these
        // reads, matching the order in writeToParcel.
        super(in);

        // These reads must follow the exact order of the writeValue calls below. Swapping two
        // lines would, for example, put the email into the password on unparcelling. readValue
        // gives back null for a field that was written as null.
        mUsername = (String) in.readValue(String.class.getClassLoader());
        mEmail = (String) in.readValue(String.class.getClassLoader());
        mPassword = (String) in.readValue(String.class.getClassLoader());
        mPasswordRepetition = (String) in.readValue(String.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        // The order of these writes sets the parcel layout that the Parcel constructor reads back.
        dest.writeValue(mUsername);
        dest.writeValue(mEmail);
        dest.writeValue(mPassword);
        dest.writeValue(mPasswordRepetition);
    }

    //endregion
}
