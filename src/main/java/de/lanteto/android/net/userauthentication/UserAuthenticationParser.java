/*
 * Turns a server JSON reply into a UserAuthenticationResponseData. User fields come from an
 * optional "user" object, with "login" mapped to the username, and the message comes from the
 * "text" of an optional "success" object. A section that is missing leaves its fields unset.
 */
package de.lanteto.android.net.userauthentication;

import de.lanteto.android.utils.LogWrapper;

import org.json.JSONException;
import org.json.JSONObject;

public class UserAuthenticationParser {
    
    private static String LOG_TAG = UserAuthenticationParser.class.getSimpleName();

    
    public UserAuthenticationResponseData parseResponse(JSONObject response) {
        UserAuthenticationResponseData responseData = new UserAuthenticationResponseData();
        try {
            // Parse user data
            if (response.has("user")) {
                // getJSONObject throws if "user" is present but not an object. The catch then only
                // logs, so the data object is still returned with whatever was set before the
                // failure.
                JSONObject user = response.getJSONObject("user");
                // optString with a null fallback yields null when the key is missing.
                responseData.setUserId(user.optString("userId", null));
                responseData.setUsername(user.optString("login", null));
                responseData.setEmail(user.optString("email", null));
                responseData.setSessionKey(user.optString("sessionKey", null));
            }
            
            // Parse success message
            if (response.has("success")) {
                JSONObject success = response.getJSONObject("success");
                responseData.setMessage(success.optString("text", null));
            }
            
        } catch (JSONException e) {
            // Should only happen if the received JSON is broken
            LogWrapper.e(LOG_TAG, "Parsing failure: " + e.toString());
        }
        
        // This never returns null, even after a parse failure.
        return responseData;
    }

}
