package de.lanteto.android.missingentry;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import de.lanteto.android.run.AppTestBase;
import de.lanteto.android.searchresult.EntrySearchResultActivity;

import org.junit.Test;

public class MissingEntryTest extends AppTestBase {

    private String text(String id) {
        return ((TextView) app.find(id)).getText().toString();
    }

    /**
     * D10: a search without hits offers to report the missing entry; the form takes the searched
     * term and town, the owner gives the entry and then his contact data, and the service thanks him.
     */
    @Test
    public void ownerAddsTheEntryASearchDidNotFind() {
        app.launch();
        app.tap("mainmenu_fragment_layout_metasearch_edittext");
        app.type("metasearch_fragment_layout_trade_input", "Hufschmied");
        app.tap("address_form_toggle_image_button");
        app.type("address_form_city_edittext", "Köln");
        app.tap("Suchen");
        app.tap("Eintrag fehlt? Jetzt melden");
        assertEquals(MissingEntryActivity.class, app.top().getClass());
        assertEquals("Hufschmied", text("missingEntryTradeNameTextField"));
        assertEquals("Köln", text("missingEntryCityTextField"));

        app.type("missingEntryCompanyNameTextField", "Hufschmiede Eisenhart");
        app.type("missingEntryStreetTextField", "Deutzer Freiheit");
        app.type("missingEntryStreetNumberTextField", "7");
        app.tap("missingEntryOwnerYesRadionButton");
        app.tap("Weiter");
        app.type("missingEntryOwnerFirstnameTextField", "Jakob");
        app.type("missingEntryOwnerLastnameTextField", "Eisenhart");
        app.type("missingEntryOwnerAreaCode", "0221");
        app.type("missingEntryOwnerPhoneNumber", "4711");
        app.tap("missingEntryOwnerAgreementCheckbox");
        app.tap("Absenden");
        assertEquals("Vielen Dank! Wir prüfen den Eintrag Hufschmiede Eisenhart und nehmen ihn in Kürze auf.", text("message"));

        app.tap("OK");
        assertEquals(EntrySearchResultActivity.class, app.top().getClass());
    }

    /**
     * The add-entry tab: name, town and the owner question are needed; an owner must give his name,
     * his agreement and a valid phone number; a user may leave his e-mail address out.
     */
    @Test
    public void addEntryTabChecksItsFormsAndSendsAUsersReport() {
        // the first start: position allowed, call monitor declined, splash and analytics notice closed
        app.launch();
        app.answerPermission(true);
        app.tap("Nein, danke");
        app.back();
        app.tap("Abbrechen");
        app.tap("Eintrag hinzufügen");
        app.tap("Weiter");
        assertEquals("Bitte geben Sie den Namen des Unternehmens ein.\nBitte geben Sie den Ort ein.\n"
                + "Bitte geben Sie an, ob Sie Inhaber des Eintrags sind.", text("message"));
        app.tap("OK");

        app.type("missingEntryCompanyNameTextField", "Kiosk Büdchen");
        app.type("missingEntryCityTextField", "Köln");
        app.tap("missingEntryOwnerYesRadionButton");
        app.tap("Weiter");
        app.type("missingEntryOwnerAreaCode", "221x");
        app.tap("Absenden");
        assertEquals("Bitte geben Sie Ihren Vornamen ein.\nBitte geben Sie Ihren Nachnamen ein.\n"
                + "Bitte bestätigen Sie, dass Sie Inhaber des Eintrags sind.\nDie Telefonnummer ist ungültig.\n"
                + "Die Vorwahl ist ungültig.", text("message"));
        app.tap("OK");

        app.back();
        app.tap("missingEntryOwnerNoRadionButton");
        app.tap("Weiter");
        app.tap("Absenden");
        assertEquals("Vielen Dank! Wir prüfen den Eintrag Kiosk Büdchen und nehmen ihn in Kürze auf.", text("message"));
        app.tap("OK");
        assertEquals("", text("missingEntryCompanyNameTextField"));
    }
}
