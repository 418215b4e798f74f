/*
 * End-to-end tests of the settings screen, driven through the app harness. Each test opens the
 * screen from the menu, changes controls by view id or visible label, leaves with back, and then
 * checks what was kept: stored preferences, running services, log output, the current server or
 * the logged-in user. checked() and running() read widget and service state for those asserts.
 */
package de.lanteto.android.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Service;
import android.telephony.TelephonyManager;
import android.widget.CheckBox;

import de.lanteto.android.app.LantetoApplication;
import de.lanteto.android.app.StartTest;
import de.lanteto.android.inversmonitor.InversMonitorService;
import de.lanteto.android.run.AppTestBase;
import de.lanteto.android.userauthentication.LantetoUser;
import de.lanteto.android.utils.Preferences;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class SettingsTest extends AppTestBase {

    /** S6: each setting is kept when the screen is left and acts: tracking stops, the call monitor starts and lets calls pass when off. */
    @Test
    public void settingsAreKeptAndAct() {
        StartTest.returningUser();
        app.launch();
        app.menu("Einstellungen");
        assertEquals(SettingsActivity.class, app.top().getClass());

        // After one tap each, the asserts on reopening expect a pattern: analytics,
        // no-activity-on-call-end and save-to-contacts must start checked, and the call monitor
        // must start unchecked.
        app.tap("settings_fragment_google_analytics_checkbox");
        app.tap("settings_fragment_call_monitor_checkbox");
        // Turning the call monitor on first asks for READ_PHONE_STATE. The service is only
        // expected to run after the grant.
        assertEquals(Manifest.permission.READ_PHONE_STATE, app.pendingPermission());
        app.answerPermission(true);
        assertTrue(running(InversMonitorService.class));
        app.tap("settings_fragment_call_monitor_no_activity_on_call_end_checkbox");
        app.tap("settings_fragment_save_to_contacts_checkbox");
        // With save-to-contacts off, the account and group picker is disabled.
        assertFalse(app.find("settings_fragment_save_to_contacts_account_group_picker_button").isEnabled());
        app.back();

        // Clears the log so the check below sees only what the swipe writes. With analytics off,
        // nothing may appear under the DataLayer tag.
        ShadowLog.clear();
        app.swipe("quicksearch_view_pager_fragment_layout_extended_grid_view", "down");
        assertTrue(ShadowLog.getLogsForTag("DataLayer").isEmpty());

        app.menu("Einstellungen");
        assertFalse(checked("settings_fragment_google_analytics_checkbox"));
        assertTrue(checked("settings_fragment_call_monitor_checkbox"));
        assertFalse(checked("settings_fragment_call_monitor_no_activity_on_call_end_checkbox"));
        assertFalse(checked("settings_fragment_save_to_contacts_checkbox"));

        app.tap("settings_fragment_call_monitor_checkbox");
        // Turning the monitor off also disables the option that depends on it.
        assertFalse(app.find("settings_fragment_call_monitor_no_activity_on_call_end_checkbox").isEnabled());
        app.back();
        // The default passed here is true, so the assert only passes if false was actually stored
        // when the screen was left.
        assertFalse(Preferences.getInstance().getBoolean("callMonitor", true));
        // the monitor, still running, lets calls pass
        app.takeEvents();
        // A ringing state followed by idle simulates a call that ends. No events means the monitor
        // showed nothing for it.
        app.phoneState(TelephonyManager.EXTRA_STATE_RINGING, "022199887766");
        app.phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertTrue(app.takeEvents().isEmpty());
    }

    /** S6: searching "#debug#" unlocks the server choice once; the chosen server answers from then on. */
    @Test
    public void debugServerChoiceUnlockedBySearch() {
        StartTest.returningUser();
        app.launch();
        app.location(50.9413, 6.9583);
        app.menu("Einstellungen");
        // find returns null for an absent view, so the staging choice must be hidden before the
        // unlock.
        assertNull(app.find("settings_fragment_server_staging_radio_button"));
        app.back();

        app.tap("mainmenu_fragment_layout_metasearch_edittext");
        app.type("metasearch_fragment_layout_trade_input", "#debug#");
        app.tap("Suchen");
        app.back();
        app.menu("Einstellungen");
        app.tap("settings_fragment_server_staging_radio_button");
        app.back();
        assertEquals("staging", LantetoApplication.getCurrentServer());

        app.menu("Einstellungen");
        // The unlock lasts for one opening only. The server choice is hidden again on the next
        // visit, while the chosen server stays current.
        assertNull(app.find("settings_fragment_server_staging_radio_button"));
    }

    /** S6: a logged-in user sees who is logged in and logs out here. */
    @Test
    public void logout() {
        StartTest.returningUser();
        // The id, user name and session key are stored before launch, so the app starts with a
        // logged-in user.
        LantetoUser.getInstance().setAndStoreId("u1001");
        LantetoUser.getInstance().setAndStoreUsername("max.mustermann");
        LantetoUser.getInstance().setAndStoreSessionKey("sitzung-max-test");
        app.launch();
        app.menu("Einstellungen");
        assertNotNull(app.find("Sie sind angemeldet als max.mustermann"));

        app.tap("Abmelden");
        // Logging out clears the stored session key.
        assertNull(LantetoUser.getInstance().getSessionKey());
        assertNotNull(app.find("Abgemeldet"));
        app.back();
        assertNull(app.find("settings_fragment_logout_button"));
    }

    /** S6: the account and group for saved contacts are picked and kept with "remember". */
    @Test
    public void accountGroupPickerKeepsTheChoice() {
        StartTest.returningUser();
        app.launch();
        app.menu("Einstellungen");
        app.tap("Konto und Gruppe wählen");
        assertNotNull(app.find("Kontakt speichern unter"));
        app.tap("account_group_picker_dialog_layout_checkbox");
        app.tap("OK");
        assertNull(app.find("Kontakt speichern unter"));
        // Both defaults are the opposite of the expected value, so these asserts cannot pass on
        // missing keys. The tap turned "remember" from checked to unchecked.
        assertTrue(Preferences.getInstance().getBoolean("ContactDialogShown", false));
        assertFalse(Preferences.getInstance().getBoolean("ContactRememberAccountGroup", true));

        app.tap("Konto und Gruppe wählen");
        assertFalse(checked("account_group_picker_dialog_layout_checkbox"));
    }

    private boolean checked(String id) {
        // The view must be present and be a CheckBox, otherwise this throws.
        return ((CheckBox) app.find(id)).isChecked();
    }

    private boolean running(Class<? extends Service> cls) {
        // isInstance also matches subclasses. The scan stops at the first match.
        for (Service s : app.services()) {
            if (cls.isInstance(s)) {
                return true;
            }
        }
        return false;
    }
}
