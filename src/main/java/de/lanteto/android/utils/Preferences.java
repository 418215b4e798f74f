/*
 * Gives the app one shared object for reading and writing typed values in a private
 * SharedPreferences file, keyed by the string constants declared here, plus a set of booleans kept
 * only in memory. Callers reach it through getInstance, which rebinds the shared file handle and
 * editor from the application context each time it runs. Every typed getter then reads through
 * that handle and falls back to the supplied default. Every setter puts one value and commits at
 * once. The temporary booleans live in a Hashtable on the single instance and never reach the
 * file.
 */
package de.lanteto.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

import de.lanteto.android.app.LantetoApplication;

import java.util.Hashtable;

/**
 * Process-wide holder for the "lantetoPreferences" file plus an in-memory boolean map. Reads and
 * writes go through static fields that getInstance refreshes on every call.
 */
public final class Preferences {

    /**
     * Each constant is the key under which a value is stored in the preferences file, so changing
     * a string value leaves any data already saved under the old key unread.
     */
    public static final String PREFERENCE_LAYOUT = "layout";
    public static final String PREFERENCE_SOUND_ENABLED = "soundSetting";
    public static final String PREFERENCE_AUTH_TOKEN = "authToken";
    public static final String PREFERENCE_APP_VERSION = "appVersion";
    public static final String PREFERENCE_APP_BRAND = "appBrand";

    public static final String PREFERENCE_GOOGLE_ANALYTICS_TRACKING = "GoogleAnalyticsTracking";
    public static final String PREFERENCE_USER_LOGIN_ORIGIN = "userLoginOrigin";
    public static final String PREFERENCE_OVERRIDE_URLS = "overrideUrls";
    public static final String PREFERENCE_USER_USERNAME = "username";
    public static final String PREFERENCE_USER_USER_EMAIL = "user_email";
    public static final String PREFERENCE_USER_SESSION_KEY = "user_session_key";
    public static final String PREFERENCE_USER_ID = "userId";
    public static final String PREFERENCE_SYNC_ON_APP_START = "syncOnAppStart";

    public static final String PREFERENCE_SHOW_LOCATION_SERVICE_HINT = "showLocationServiceHint";
    public static final String PREFERENCE_FACEBOOK_DO_NOT_ASK_FOR_RATING = "facebookAskForRating";
    public static final String PREFERENCE_VERSION_UPDATE_CHECK = "versionUpdateCheck";
    public static final String PREFERENCE_NUM_APP_STARTS = "numAppStarts";
    public static final String PREFERENCE_VERSION_UPDATE_CHECKED_NEW_VERSION_NUMBER = "checkedNewVersionNumber";
    public static final String PREFERENCE_UNIQUE_DEVICE_ID = "uniqueDeviceId";
    public static final String PREFERENCES_LOCAL_OFFERS_BADGE_SHOWN = "localOffersBadgeShown";
    public static final String PREFERENCE_LOCAL_OFFERS_SERVER_KEY = "localOffersServerKey";
    public static final String PREFERENCE_LOCAL_OFFERS_SERVER_URL = "localOffersServerUrl";
    public static final String PREFERENCE_SHOW_GPS_HINT = "showGPSHint";

    public static final String ENTERED_USER_LOCATION_USE_CURRENT_LOCATION =
            "enteredUserLocationUseCurrentLocation";
    public static final String ENTERED_USER_LOCATION_CITY = "enteredUserLocationCity";
    public static final String ENTERED_USER_LOCATION_SINGLE_ADDRESS_LINE =
            "enteredUserLocationSingleAddressLine";
    public static final String ENTERED_USER_LOCATION_STREET = "enteredUserLocationStreet";
    public static final String ENTERED_USER_LOCATION_STREET_NUMBER =
            "enteredUserLocationStreetNumber";

    /**
     * These three keys carry a "Preferences." prefix in their stored string, unlike the plain keys
     * above, so they cannot clash with them.
     */
    public static final String DEBUG_ENABLED = "Preferences.DEBUG_ENABLED";
    public static final String DEBUG_USE_SERVER = "Preferences.DEBUG_USE_SERVER";
    public static final String VERTICAL_CATEGORY_ICON_SHOW_NEW_BADGE =
            "Preferences.VERTICAL_CATEGORY_ICON_SHOW_NEW_BADGE";

    public static final String PREFERENCE_CALL_MONITOR_ENABLED = "callMonitor";
    public static final String PREFERENCE_CALL_MONITOR_OUTGOING_ENABLED = "callMonitorOutgoing";
    public static final String PREFERENCE_CALL_MONITOR_SHOW_OPT_IN_DIALOG =
            "callMonitorShowOptInDialog";
    public static final String PREFERENCE_CALL_MONITOR_SHOW_OPT_IN_DIALOG_RESET_FOR_ANDROID_MARSHMALLOW =
            "PREFERENCE_CALL_MONITOR_SHOW_OPT_IN_DIALOG_RESET_FOR_ANDROID_MARSHMALLOW";
    public static final String PREFERENCE_CALL_MONITOR_NOTIFICATION_ON_CALL_END_ENABLED =
            "callMonitorNotificationOnCallEnd";
    public static final String PREFERENCE_HIDE_QUICKSEARCH_TIPP_DIALOG = "hideQuicksearchTippDialog";

    public static final String PREFERENCE_SAVE_ENTRIES_TO_CONTACTS = "saveEntriesToContacts";
    public static final String PREFERENCE_CONNECTED_SUGGESTOR_ENABLED = "conntectedSuggestorEnabled";
    public static final String PREFERENCE_PLAYSERVICES_UPDATE_CHECK = "playservicesUpdateCheck";
    public static final String PREFERENCE_HIDE_QUICKSEARCH_TIPP_LONGCLICK_DIALOG =
            "hideQuicksearchLongclickTippDialog";
    public static final String PREFERENCE_SHOW_INFO_SCREEN_ON_APP_START =
            "showInfoScreenOnAppStart";

    public static final String PREFERENCE_RESPONSE_BUTTON_TOOL_TIPP_SHOWN =
            "responseButtonToolTippShown";

    public static final String CONTACT_ACCOUNT_NAME = "ContactAccountName";
    public static final String CONTACT_ACCOUNT_TYPE = "ContactAccountType";
    public static final String CONTACT_GROUP_ID = "ContactGroupId";
    public static final String CONTACT_REMEMBER_ACCOUNT_GROUP = "ContactRememberAccountGroup";
    public static final String CONTACT_DIALOG_SHOWN = "ContactDialogShown";

    /**
     * Created lazily by getInstance and then kept for the life of the process.
     */
    private static Preferences mInstance = null;
    /**
     * Static, so the handle and the editor below are shared by every caller and are replaced
     * together whenever getInstance runs.
     */
    private static SharedPreferences mPreferences;
    private static SharedPreferences.Editor mEditor;

    /**
     * Held per instance and in memory only: these flags are never written to the preferences file
     * and start empty in each new process. Hashtable rejects null keys and values, so a null key
     * throws NullPointerException.
     */
    private Hashtable<String, Boolean> mBooleanValues = new Hashtable<>();

    /**
     * Only the instance is cached; the file handle is fetched again from the application context
     * on every call and a fresh editor is taken from it. The call therefore depends on the
     * application component already supplying a context.
     */
    public static Preferences getInstance() {
        if (mInstance == null) {
            mInstance = new Preferences();
        }
        mPreferences = LantetoApplication.getComponent().context().getApplicationContext().getSharedPreferences(
                "lantetoPreferences", Context.MODE_PRIVATE);
        mEditor = mPreferences.edit();
        return mInstance;
    }

    /**
     * Returns the stored value, or defaultValue when the key is absent or no handle is bound. A
     * key that holds a value of another type makes SharedPreferences throw ClassCastException.
     */
    public String getString(final String key, final String defaultValue) {
        return mPreferences != null ? mPreferences.getString(key, defaultValue) : defaultValue;
    }

    /**
     * Puts one value and commits at once. commit writes to disk synchronously on the calling
     * thread, so each setter call costs one file write.
     */
    public void setString(final String key, final String value) {

        if (mEditor != null) {
            mEditor.putString(key, value);
            mEditor.commit();
        }
    }

    public boolean getBoolean(final String key, final boolean defaultValue) {
        return mPreferences != null ? mPreferences.getBoolean(key, defaultValue) : defaultValue;
    }

    /**
     * Same immediate-commit pattern as setString; setting several keys this way writes the file
     * once per key.
     */
    public void setBoolean(final String key, final boolean value) {

        if (mEditor != null) {
            mEditor.putBoolean(key, value);
            mEditor.commit();
        }
    }

    public int getInt(final String key, final int defaultValue) {
        return mPreferences != null ? mPreferences.getInt(key, defaultValue) : defaultValue;
    }

    public void setInt(final String key, final int value) {

        if (mEditor != null) {
            mEditor.putInt(key, value);
            mEditor.commit();
        }
    }

    public long getLong(final String key, final long defaultValue) {
        return mPreferences != null ? mPreferences.getLong(key, defaultValue) : defaultValue;
    }

    public void setLong(final String key, final long value) {

        if (mEditor != null) {
            mEditor.putLong(key, value);
            mEditor.commit();
        }
    }

    /**
     * Stores the flag only in the in-memory map. A later getTempBoolean in the same process
     * returns it, but getBoolean on the same key does not see it.
     */
    public void setTempBoolean(final String key, final boolean value) {

        mBooleanValues.put(key, value);
    }

    /**
     * A key that was never set returns defaultValue. Otherwise the stored Boolean is unboxed, e.g.
     * after setTempBoolean(k, false), getTempBoolean(k, true) yields false.
     */
    public boolean getTempBoolean(final String key, final boolean defaultValue) {

        return mBooleanValues.get(key) != null ? mBooleanValues.get(key) : defaultValue;
    }

}
