package de.lanteto.android.updatechecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import de.lanteto.android.app.BaseFragmentActivityWeakReference;
import de.lanteto.android.app.activities.base.BaseFragmentActivity;
import de.lanteto.android.run.AppTestBase;
import de.lanteto.android.settings.SettingsActivity;

import org.junit.After;
import org.junit.Test;

public class UpdateCheckTest extends AppTestBase {

    private static final String TITLE = "Eine neue Version der App ist verfügbar.";

    private int mDismissed;

    @After
    public void storeAsBefore() {
        System.clearProperty("webservice.storeVersion");
    }

    /** Y3: at start the store page (play.google.com, served here) names a newer version: the dialog leads to the store. */
    @Test
    public void newerStoreVersionOffersTheUpdate() {
        System.setProperty("webservice.storeVersion", "1.1");
        app.launch();
        app.answerPermission(true);
        app.tap("Nein, danke");
        app.back();
        assertTrue("the update dialog (its store page is served on port 443, see README)", app.find(TITLE) != null);
        app.takeEvents();
        app.tap("Aktualisieren");
        assertTrue(app.takeEvents().contains("outside intent: android.intent.action.VIEW market://details?id=de.lanteto.android"));
    }

    /** Only a newer version than the app's (1.0) is offered, and a version the user asked not to see again is not. */
    @Test
    public void versionComparisonAndSuppressedVersion() {
        app.start(new Intent(app.app, SettingsActivity.class));
        assertFalse(check("1.0"));
        assertEquals("no dialog: the start-up chain goes on", 1, mDismissed);
        assertFalse(check("0.9"));
        assertTrue(check("1.0.1"));
        app.tap("Für diese Version nicht mehr anzeigen");
        app.tap("Später");
        assertFalse(check("1.0.1"));
        assertTrue(check("1.1"));
    }

    /** Runs the update check against the given store version; true if it shows its dialog. */
    private boolean check(String storeVersion) {
        System.setProperty("webservice.storeVersion", storeVersion);
        new UpdateChecker(new BaseFragmentActivityWeakReference((BaseFragmentActivity) app.top()), dialog -> mDismissed++).start();
        app.settle();
        return app.find(TITLE) != null;
    }
}
