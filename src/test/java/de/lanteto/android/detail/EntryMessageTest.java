/*
 * Tests the message form that a detail opens. One test fills every field, expects the sent
 * confirmation and then returns to the detail. The other sends again and again, each time
 * expecting the next missing-field message, and dismisses it with OK.
 */
package de.lanteto.android.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

import de.lanteto.android.R;
import de.lanteto.android.entrymessage.EntryMessageActivity;

public class EntryMessageTest extends DetailTestBase {

    /** D5: the message form sends name, address, the chosen subject and the text to the entry. */
    @Test
    public void messageIsSent() {
        openDetail("Brauhaus", "Köln", "Brauhaus Südstadt");
        app.tap("Nachricht schreiben");
        assertEquals(EntryMessageActivity.class, app.top().getClass());

        app.type("entry_send_message_name", "Lena Berger");
        app.type("entry_send_message_email", "lena.berger@example.de");
        app.select("entry_send_message_subject_spinner", "Terminanfrage");
        app.type("entry_send_message_comment", "Haben Sie am Samstag einen Tisch für sechs Personen frei?");
        app.tap("Nachricht senden");

        assertNotNull(app.screen(), app.find("Ihre Nachricht an Brauhaus Südstadt wurde versendet."));
        app.tap("OK");
        assertEquals(DetailActivity.class, app.top().getClass());
    }

    /** The form asks for a name, then for an e-mail address or a phone number, then for the text. */
    @Test
    public void formChecksItsFields() {
        openDetail("Brauhaus", "Köln", "Brauhaus Südstadt");
        app.tap("Nachricht schreiben");

        // The order is part of the check: each send comes after one more field is filled and must
        // bring up the next message. A phone number alone satisfies the e-mail-or-phone rule.
        app.tap("Nachricht senden");
        assertShown(R.string.entry_send_message_missing_name);
        app.type("entry_send_message_name", "Lena Berger");
        app.tap("Nachricht senden");
        assertShown(R.string.entry_send_message_missing_mail_or_phone);
        app.type("entry_send_message_phone", "0221 5550199");
        app.tap("Nachricht senden");
        assertShown(R.string.entry_send_message_missing_comment);
        // After three refused sends the form is still open.
        assertEquals(EntryMessageActivity.class, app.top().getClass());
    }

    /**
     * The message is looked up from its string resource, so the check holds in the app's language.
     * Passing app.screen() as the assertion message shows the screen on failure. The OK tap closes
     * the dialog so the next tap reaches the form.
     */
    private void assertShown(int message) {
        assertNotNull(app.screen(), app.find(app.app.getString(message)));
        app.tap("OK");
    }
}
