package de.lanteto.android.changeentry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import de.lanteto.android.detail.DetailActivity;
import de.lanteto.android.run.AppTestBase;

import org.junit.Test;

public class ChangeEntryTest extends AppTestBase {

    /** The change form of an entry found by a trade search in Köln. */
    private void openChangeForm(String trade, String entry) {
        app.launch();
        app.tap("mainmenu_fragment_layout_metasearch_edittext");
        app.type("metasearch_fragment_layout_trade_input", trade);
        app.tap("address_form_toggle_image_button");
        app.type("address_form_city_edittext", "Köln");
        app.tap("Suchen");
        app.tap(entry);
        assertTrue(app.menu("Eintrag ändern"));
        assertEquals(ChangeEntryActivity.class, app.top().getClass());
    }

    private String text(String id) {
        return ((TextView) app.find(id)).getText().toString();
    }

    /** D9: a user reports a new phone number of an entry; the service's thanks are shown, then the detail again. */
    @Test
    public void reportsAChangedPhoneNumber() {
        openChangeForm("Tischlerei", "Tischlerei Hobelspan");
        assertEquals("Tischlerei Hobelspan", text("changeEntryCompanyNameTextField"));
        assertEquals("0221", text("changeEntryAreaCodeTextField"));
        // a press on the locate button that turns into a scroll is no click: the button stays off
        View locate = app.find("changeEntryReverseGeocodingButton");
        long t = SystemClock.uptimeMillis();
        locate.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        locate.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_CANCEL, 1, 1, 0));
        assertFalse(locate.isActivated());

        app.type("changeEntryPhoneNumberTextField", "9500555");
        app.tap("changeEntryOwnerNoRadionButton");
        app.tap("Weiter");
        app.type("missingEntryUserEmailTextField", "kunde@beispiel.example");
        app.tap("Absenden");
        assertEquals("Vielen Dank! Wir prüfen Ihre Änderung und übernehmen sie in Kürze.", text("message"));

        app.tap("OK");
        assertEquals(DetailActivity.class, app.top().getClass());
    }

    /**
     * The form's checks: a zip code of five digits, a valid e-mail address and the owner question
     * are all told at once; asking for deletion locks the fields and sends a deletion.
     */
    @Test
    public void checksTheFormAndReportsADeletion() {
        openChangeForm("Rohrreinigung", "Rohrreinigung Flink");
        app.type("changeEntryZipCodeTextField", "5067");
        app.type("changeEntryEmailTextField", "info@");
        app.tap("Weiter");
        assertEquals("Die Postleitzahl muss fünf Ziffern haben.\nDie E-Mail-Adresse ist ungültig.\n"
                + "Bitte geben Sie an, ob Sie Inhaber des Eintrags sind.", text("message"));
        app.tap("OK");

        app.type("changeEntryZipCodeTextField", "50823");
        app.type("changeEntryEmailTextField", "info@rohr-flink.example");
        app.tap("changeEntryDeleteEntryCheckBox");
        assertFalse(app.top().findViewById(de.lanteto.android.R.id.changeEntryCityTextField).isEnabled());
        app.tap("changeEntryOwnerNoRadionButton");
        app.tap("Weiter");
        app.tap("Absenden");
        assertEquals("Vielen Dank! Wir prüfen Ihre Meldung und entfernen den Eintrag gegebenenfalls.", text("message"));
    }
}
