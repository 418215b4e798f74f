/*
 * Keeps a single process-wide record of the logged-in user: id, email, user name, login origin and
 * session key. It is created on the first getInstance call and loads its values from Preferences.
 * Each setter updates the field and then stores it under the same key the constructor reads, so
 * memory and storage stay in step. logout clears all five values.
 */
package de.lanteto.android.userauthentication;

import de.lanteto.android.utils.Preferences;

public final class LantetoUser {

    public static final String SOURCE_FACEBOOK = "facebook";
    public static final String SOURCE_LANTETO = "11880.com";
	private static final String LOG_TAG = LantetoUser.class.getSimpleName();
    private static LantetoUser mInstance;

    private String mId;
    private String mEmail;
    private String mUsername;
    private String mLoginOrigin;
    private String mSessionKey;

    /**
     * Any key not yet stored comes back as null, so a fresh install starts with every field null.
     */
    private LantetoUser() {
        // Set initial values from Preferences
        mId = Preferences.getInstance().getString("userId", null);
        mEmail = Preferences.getInstance().getString("user_email", null);
        mUsername = Preferences.getInstance().getString("username", null);
        mLoginOrigin = Preferences.getInstance().getString("userLoginOrigin", null);
        mSessionKey = Preferences.getInstance().getString("user_session_key", null);
    }

    public static LantetoUser getInstance() {
        // The instance is built on first use, and later calls return that same object.
        if (mInstance == null) {
            mInstance = new LantetoUser();
        }

        return mInstance;
    }

    public String getUsername() {
        return mUsername;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getId() {
        return mId;
    }

    public String getSessionKey() {
        return mSessionKey;
    }

    /**
     * The setAndStore methods all follow this pattern: set the field, then store it under the key
     * the constructor reads it from.
     */
    public void setAndStoreId(final String id) {
        this.mId = id;

        Preferences.getInstance().setString("userId", mId);
    }

    public void setAndStoreEmail(final String email) {
        this.mEmail = email;

        // store the set value
        Preferences.getInstance().setString("user_email", mEmail);
    }

    public void setAndStoreUsername(final String username) {
        this.mUsername = username;

        Preferences.getInstance().setString("username", mUsername);
    }

    public void setAndStoreSessionKey(final String sessionKey) {
        this.mSessionKey = sessionKey;

        // store the set value
        Preferences.getInstance().setString("user_session_key", mSessionKey);
    }

    public void setAndStoreUserOrigin(final String loginOrigin) {
        this.mLoginOrigin = loginOrigin;

        Preferences.getInstance().setString("userLoginOrigin", mLoginOrigin);
    }

    public boolean isLoggedInViaFacebook() {
        // The check is null-safe, and only an origin exactly equal to SOURCE_FACEBOOK counts. A
        // null origin or any other source gives false.
        return (this.mLoginOrigin != null) && (this.mLoginOrigin.equals(LantetoUser.SOURCE_FACEBOOK));
    }

    /**
     * Goes through the setters, so each value is nulled both in memory and in Preferences, and a
     * new process also starts logged out.
     */
    public void logout() {
        this.setAndStoreId(null);
        this.setAndStoreEmail(null);
        this.setAndStoreUsername(null);
        this.setAndStoreUserOrigin(null);
        this.setAndStoreSessionKey(null);
    }
}
