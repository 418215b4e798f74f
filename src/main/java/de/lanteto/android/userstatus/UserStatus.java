/*
 * Starts a user status query for a session key and acts as the listener for its outcome, using one
 * instance created on first request. A successful result is only logged, with the returned entry
 * IDs ignored; an error with code 40115 logs the user out first and is then logged.
 */
package de.lanteto.android.userstatus;

import de.lanteto.android.net.userstatus.UserStatusQuery;
import de.lanteto.android.net.userstatus.UserStatusQueryConfiguration;
import de.lanteto.android.userauthentication.LantetoUser;
import de.lanteto.android.utils.LogWrapper;

public class UserStatus implements UserStatusQuery.UserStatusQueryFinishedListener {
    private static UserStatus mInstance = null;

    private UserStatus() {
    }

    /**
     * Returns a UserStatus object. At the moment this is a singleton so this
     * method always returns the same instance.
     *
     * @return UserStatus object
     */
    public static UserStatus getInstance() {
        // Lazy creation: the first call builds the instance and every later call returns that same
        // object.
        if (mInstance == null) {
            mInstance = new UserStatus();
        }
        return mInstance;
    }

    public void requestUserStatus(String sessionKey) {
        // Passing this instance as the listener routes the query's outcome to the two callbacks
        // below.
        UserStatusQuery userStatusQuery = new UserStatusQuery(new UserStatusQueryConfiguration(sessionKey), this);
        userStatusQuery.start();
    }

    @Override
    public void onUserStatusQueryFinished(String[] entryIds) {
        LogWrapper.d("UserStatus", "onUserStatusQueryFinished");
    }

    @Override
    public void onUserStatusQueryError(String errorMessage, int errorCode) {
        // Only this one error code forces a logout; any other code is just logged.
        if (errorCode == USER_INVALID_SESSION_KEY_ERROR_CODE) {
            // user has to relogin (maybe)
            LantetoUser.getInstance().logout();
        }
        LogWrapper.d("UserStatus", "onUserStatusQueryFinished: " + errorMessage + " " + errorCode);
    }

    private static final int USER_INVALID_SESSION_KEY_ERROR_CODE = 40115;
}
