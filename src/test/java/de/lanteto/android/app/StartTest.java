package de.lanteto.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Service;
import android.preference.PreferenceManager;
import android.widget.TextView;

import de.lanteto.android.R;
import de.lanteto.android.app.activities.LantetoActivity;
import de.lanteto.android.inversmonitor.InversMonitorService;
import de.lanteto.android.quicksearch.vertical.QuickSearchVerticalCatalogueIconManager;
import de.lanteto.android.run.AppTestBase;
import de.lanteto.android.splash.SplashActivity;
import de.lanteto.android.tracking.GoogleAnalyticsTracking;
import de.lanteto.android.userauthentication.LantetoUser;
import de.lanteto.android.utils.Preferences;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

public class StartTest extends AppTestBase {

    /** The state an earlier start leaves: the start-up dialogs answered, the position allowed. */
    public static void returningUser() {
        Preferences.getInstance().setBoolean("PREFERENCE_CALL_MONITOR_SHOW_OPT_IN_DIALOG_RESET_FOR_ANDROID_MARSHMALLOW", false);
        Preferences.getInstance().setBoolean("callMonitorShowOptInDialog", false);
        Preferences.getInstance().setBoolean("SHOW_DSGVO_DIALOG", false);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(RuntimeEnvironment.getApplication().getString(R.string.pref_previously_started), true).commit();
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** S1: the launcher's start takes in the startup answer, loads the Tag Manager container and opens the main menu. */
    @Test
    public void launcherTakesInStartupAndOpensMainMenu() {
        app.launch();

        assertEquals(LantetoActivity.class, app.top().getClass());
        assertNotNull(app.find("mainmenu_fragment_layout_metasearch_edittext"));
        // the lead forms of the answer (four in the service's data), shown under "Angebote"
        assertEquals(4, QuickSearchVerticalCatalogueIconManager.getInstance().getVerticalLeadToFormIcons().size());
        assertNotNull(app.find("Angebote"));
        // CDN, lead forms and message subjects are kept for the next start
        for (String cached : new String[] {"cdn.txt", "leadform.txt", "enry_message_subjects.txt"}) {
            assertTrue(cached, new File(app.app.getFilesDir(), cached).exists());
        }
        assertNotNull(GoogleAnalyticsTracking.getInstance().getContainerHolder());
    }

    /** S1: a stored session is checked with userstatus at the start; one the service no longer knows is logged out. */
    @Test
    public void startChecksTheStoredSession() {
        LantetoUser.getInstance().setAndStoreId("u1001");
        LantetoUser.getInstance().setAndStoreSessionKey("sitzung-max-test");
        app.launch();
        assertEquals("sitzung-max-test", LantetoUser.getInstance().getSessionKey());

        LantetoUser.getInstance().setAndStoreSessionKey("sitzung-laengst-abgelaufen");
        app.launch();
        assertNull(LantetoUser.getInstance().getSessionKey());
        assertNull(LantetoUser.getInstance().getId());
    }

    /** S3: the first start asks, in order, call monitor, splash, analytics notice; the answers are kept, the next start asks nothing. */
    @Test
    public void startDialogsOnceWithTheirAnswersKept() {
        app.launch();
        app.answerPermission(true);

        app.tap("Einschalten");
        assertEquals(Manifest.permission.READ_PHONE_STATE, app.pendingPermission());
        app.answerPermission(true);
        assertTrue(Preferences.getInstance().getBoolean("callMonitor", false));
        assertTrue(running(InversMonitorService.class));

        assertEquals(SplashActivity.class, app.top().getClass());
        app.back();
        // Play services are there, the update check finds nothing newer, GPS is on: the analytics notice
        assertNotNull(app.find("Google Analytics"));
        app.tap("Abbrechen");
        assertNull(shownDialog());

        app.launch();
        assertEquals(LantetoActivity.class, app.top().getClass());
        assertNull(shownDialog());
        assertTrue(Preferences.getInstance().getBoolean("callMonitor", false));
    }

    /** S3: with GPS off the hint follows the splash; its "do not show again" is kept, and the location settings lead back into the chain. */
    @Test
    public void gpsHintOpensLocationSettingsAndIsNotShownAgain() {
        app.provider("gps", false);
        app.launch();
        app.answerPermission(true);
        app.tap("Nein, danke");
        assertFalse(Preferences.getInstance().getBoolean("callMonitor", true));
        app.back();

        assertNotNull(app.find("GPS ist ausgeschaltet"));
        app.tap("Nicht mehr anzeigen");
        app.takeEvents();
        app.tap("Aktivieren");
        assertTrue(app.takeEvents().contains("outside intent: android.settings.LOCATION_SOURCE_SETTINGS"));
        app.back();
        assertNotNull(app.find("Google Analytics"));
        app.tap("Abbrechen");

        app.launch();
        assertNull(app.screen(), shownDialog());
        assertFalse(Preferences.getInstance().getBoolean("showGPSHint", true));
    }

    /** S3: the GPS hint closed with the back key also goes on with the chain. */
    @Test
    public void gpsHintClosedWithBackGoesOnToTheNotice() {
        app.provider("gps", false);
        app.launch();
        app.answerPermission(true);
        app.tap("Nein, danke");
        app.back();
        assertNotNull(app.find("GPS ist ausgeschaltet"));
        app.back();
        assertNotNull(app.find("Google Analytics"));
    }

    /** S3: a tablet shows the first-start splash as a dialog over the main screen; closing it goes on with the chain. */
    @Test
    @Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
    public void tabletSplashIsADialog() {
        app.launch();
        app.answerPermission(true);
        app.tap("Nein, danke");
        assertEquals(LantetoActivity.class, app.top().getClass());
        assertEquals("Info", ((TextView) app.find("base_dialog_fragment_toolbar_title_text_view")).getText().toString());
        app.back();
        assertNotNull(app.find("Google Analytics"));
    }

    private boolean running(Class<? extends Service> cls) {
        for (Service s : app.services()) {
            if (cls.isInstance(s)) {
                return true;
            }
        }
        return false;
    }

    private static android.app.Dialog shownDialog() {
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) {
                return d;
            }
        }
        return null;
    }
}
