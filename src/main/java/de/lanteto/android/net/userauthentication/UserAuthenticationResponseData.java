package de.lanteto.android.net.userauthentication;

/**
 * Holds what {@link UserAuthenticationParser} reads from a login, registration, forgot password or
 * double opt-in response: the user data ("user") and the server's message ("success.text"). Fields
 * the response does not contain stay null.
 */
public class UserAuthenticationResponseData {

    private String mUserId;

    private String mUsername;

    private String mEmail;

    private String mSessionKey;

    private String mMessage;

    public UserAuthenticationResponseData() {
    }

    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }

    public String getUsername() {
        return mUsername;
    }

    public void setUsername(String username) {
        mUsername = username;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String email) {
        mEmail = email;
    }

    public String getSessionKey() {
        return mSessionKey;
    }

    public void setSessionKey(String sessionKey) {
        mSessionKey = sessionKey;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String message) {
        mMessage = message;
    }
}
