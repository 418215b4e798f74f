package de.lanteto.android.userauthentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.facebook.AccessToken;

import org.junit.Test;

import de.lanteto.android.detail.row.DetailSaveRouteRateRow;
import de.lanteto.android.run.AppTestBase;

/**
 * U1–U5: login, registration, Facebook login, double opt-in, forgotten password. (U6 logout: SettingsTest;
 * U7 user status at the start and a stale session: StartTest, RatingTest, PhotoUploadTest.)
 */
public class AccountTest extends AppTestBase {

    /** U1: login takes a user name or an e-mail address (checked first) and stores the service's user. */
    @Test
    public void loginChecksItsFieldAndTakesAnEmailAddress() throws Exception {
        rate("100019");
        app.tap("Senden");
        assertShown("Bitte füllen Sie alle Felder aus.");
        login("max mustermann!", "geheim123");
        assertShown("Bitte geben Sie einen gültigen Benutzernamen oder eine gültige E-Mail-Adresse ein.");
        login("max@example.de", "geheim123");
        assertShown("Hallo max.mustermann, Sie sind jetzt angemeldet.");
        assertEquals("u1001", LantetoUser.getInstance().getId());
        assertEquals("max.mustermann", LantetoUser.getInstance().getUsername());
    }

    /** U2: registration checks name, e-mail and terms; the new account is stored and awaits its confirmation. */
    @Test
    public void registrationChecksItsFieldsAndTheAccountAwaitsConfirmation() throws Exception {
        rate("100014");
        app.tap("Jetzt registrieren");
        app.type("user_authentication_user_name", "abc");
        app.type("user_authentication_user_email", "sabine(at)example.de");
        app.type("user_authentication_user_password", "sonne2024");
        app.type("user_authentication_user_password_repeat", "sonne2024");
        app.tap("Senden");
        assertShown(app.app.getString(de.lanteto.android.R.string.user_authentication_invalid_username_error));
        app.type("user_authentication_user_name", "sabine.sommer");
        app.tap("Senden");
        assertShown("Bitte geben Sie eine gültige E-Mail-Adresse ein.");
        app.type("user_authentication_user_email", "sabine@example.de");
        app.tap("Senden");
        assertShown("Bitte akzeptieren Sie die Nutzungsbedingungen.");
        app.tap("user_authentication_terms_of_use_check_box");
        app.tap("Senden");
        assertShown("Vielen Dank für Ihre Registrierung! Wir haben Ihnen eine E-Mail an sabine@example.de geschickt. "
                + "Bitte bestätigen Sie darin Ihre Anmeldung.");
        assertEquals("sabine.sommer", LantetoUser.getInstance().getUsername());
        assertNotNull(LantetoUser.getInstance().getSessionKey());
        // the rating, sent again, is refused until the address is confirmed: the double opt-in takes it
        app.tap("post_rating_fragment_send_button");
        assertEquals("sabine@example.de", text("double_opt_in_fragment_email_edittext"));
    }

    /** U2: an address with a plus tag or a top-level domain of more than six letters is valid. */
    @Test
    public void addressWithPlusTagOrLongDomainIsValid() {
        assertTrue(AccountUtils.validateEmail("sabine+app@example.de"));
        assertTrue(AccountUtils.validateEmail("sabine@example.company"));
        assertTrue(de.lanteto.android.utils.StringUtils.isValidEmail("sabine+app@example.de"));
    }

    /** U3: after Facebook's login and the business terms, loginfb logs the user in under the Facebook name. */
    @Test
    public void facebookLoginStoresTheUserAfterTheBusinessTerms() throws Exception {
        rate("100016");
        app.tap("facebook_login_button");
        assertTrue(app.facebookLogin("lena.vogel@example.de", "lena-fb-24"));
        app.tap("Weiter");
        assertShown("Bitte akzeptieren Sie die Nutzungsbedingungen, um sich mit Facebook anzumelden.");
        app.tap("user_authentication_facebook_businessterms_check_box");
        app.tap("Weiter");
        assertShown("Sie sind jetzt mit Facebook angemeldet.");
        assertShown("Vielen Dank für Ihre Bewertung von Trattoria Roma!");
        LantetoUser user = LantetoUser.getInstance();
        assertEquals("Lena Vogel", user.getUsername());
        assertEquals("lena.vogel@example.de", user.getEmail());
        assertTrue(user.isLoggedInViaFacebook());
    }

    /** U3, error path: the service refuses the Facebook account; its message shows and Facebook is logged out. */
    @Test
    public void facebookLoginOfADeletedAccountShowsTheServiceMessage() throws Exception {
        rate("100013");
        app.tap("facebook_login_button");
        app.facebookLogin("alt@example.de", "anton-fb-7");
        app.tap("user_authentication_facebook_businessterms_check_box");
        app.tap("Weiter");
        assertShown("Dieses Konto wurde gelöscht.");
        assertNull(AccessToken.getCurrentAccessToken());
        assertNull(LantetoUser.getInstance().getId());
    }

    /** U4: login answers 43004; the double opt-in (extendActivation) confirms, and the login then works. */
    @Test
    public void doubleOptInAfterAnUnconfirmedLoginActivatesTheAccount() throws Exception {
        rate("100015");
        login("erika.neu", "erika2024");
        assertEquals("Ihr Konto ist noch nicht aktiviert. Bitte bestätigen Sie Ihre E-Mail-Adresse erika@example.de.",
                text("double_opt_in_fragment_textview"));
        app.type("double_opt_in_fragment_email_edittext", "erika@example.de");
        app.tap("double_opt_in_fragment_send_button");
        assertShown("Wir haben Ihnen die Bestätigung erneut an erika@example.de geschickt. Ihr Konto ist jetzt aktiviert, "
                + "Sie können sich anmelden.");
        app.tap("Senden");
        assertShown("Hallo erika.neu, Sie sind jetzt angemeldet.");
        assertEquals("u1002", LantetoUser.getInstance().getId());
    }

    /** U5: a forgotten password of an unconfirmed account goes through the double opt-in, then the mail is sent. */
    @Test
    public void forgottenPasswordConfirmsAnUnconfirmedAccountFirst() throws Exception {
        rate("100018");
        app.type("user_authentication_user_name", "jonas@example.de");
        app.tap("Passwort vergessen?");
        assertEquals("jonas@example.de", text("forgot_password_fragment_email_or_username_edittext"));
        app.tap("forgot_password_fragment_send_button");
        assertEquals("jonas@example.de", text("double_opt_in_fragment_email_edittext"));
        app.tap("double_opt_in_fragment_send_button");
        app.tap("OK");
        app.tap("forgot_password_fragment_send_button");
        assertShown("Wir haben Ihnen eine E-Mail an jonas@example.de geschickt. Darin finden Sie einen Link, mit dem Sie "
                + "ein neues Passwort festlegen.");
        assertNotNull(app.find("user_authentication_register_login_button"));
    }

    /** An entry's rating page with three stars and a comment, sent: the login opens. */
    private void rate(String entryId) throws Exception {
        app.location(50.9413, 6.9583);
        openDetail(entryId);
        ListView list = (ListView) app.find("detail_list_fragment_list");
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof DetailSaveRouteRateRow) {
                list.setSelection(i);
            }
        }
        app.settle();
        app.tap("Bewerten");
        app.tap("post_rating_fragment_star_view_2");
        app.type("post_rating_fragment_rate_text_field", "Sehr zu empfehlen");
        app.tap("post_rating_fragment_send_button");
    }

    private void login(String name, String password) {
        app.type("user_authentication_user_name", name);
        app.type("user_authentication_user_password", password);
        app.tap("Senden");
    }

    private String text(String id) {
        return ((TextView) app.find(id)).getText().toString();
    }

    /** The message is on the screen; its dialog is closed with OK. */
    private void assertShown(String message) {
        assertNotNull(app.screen(), app.find(message));
        app.tap("OK");
    }
}
