package de.lanteto.android.userauthentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.facebook.AccessToken;

import org.junit.Test;

import de.lanteto.android.run.AppTestBase;
import de.lanteto.android.settings.SettingsActivity;

/** U1–U7: login, registration, Facebook login, double opt-in, forgotten password, logout, user status. */
public class AccountTest extends AppTestBase {

    /** U1: the rating asks for a login; the login stores the user and the rating is sent. */
    @Test
    public void loginFromRatingStoresTheUserAndSendsTheRating() throws Exception {
        rate("100012");
        login("max.mustermann", "geheim123");
        assertEquals("Hallo max.mustermann, Sie sind jetzt angemeldet.", dismissDialog());
        assertEquals("Vielen Dank für Ihre Bewertung von Pizzeria Da Marco!", dismissDialog());
        LantetoUser user = LantetoUser.getInstance();
        assertEquals("u1001", user.getId());
        assertEquals("max.mustermann", user.getUsername());
        assertEquals("max@example.de", user.getEmail());
        assertNotNull(user.getSessionKey());
    }

    /** U2: a registration is stored at once, the account waits for its confirmation. */
    @Test
    public void registrationCreatesAnAccountThatAwaitsItsConfirmation() throws Exception {
        rate("100014");
        app.tap("Jetzt registrieren");
        app.type("user_authentication_user_name", "sabine.sommer");
        app.type("user_authentication_user_email", "sabine@example.de");
        app.type("user_authentication_user_password", "sonne2024");
        app.type("user_authentication_user_password_repeat", "sonne2024");
        app.tap("user_authentication_terms_of_use_check_box");
        app.tap("Senden");
        assertTrue(dismissDialog().startsWith("Vielen Dank für Ihre Registrierung!"));
        assertEquals("sabine.sommer", LantetoUser.getInstance().getUsername());
        // the rating, sent again, is refused until the e-mail address is confirmed
        app.tap("Bewertung senden");
        assertEquals("sabine@example.de", text("double_opt_in_fragment_email_edittext"));
    }

    /** U3: after Facebook's login and the business terms, loginfb logs the user in. */
    @Test
    public void facebookLoginStoresTheUserAfterTheBusinessTerms() throws Exception {
        rate("100016");
        app.tap("facebook_login_button");
        assertTrue(app.facebookLogin("lena.vogel@example.de", "lena-fb-24"));
        app.tap("user_authentication_facebook_businessterms_check_box");
        app.tap("Weiter");
        assertEquals("Sie sind jetzt mit Facebook angemeldet.", dismissDialog());
        assertEquals("Vielen Dank für Ihre Bewertung von Trattoria Roma!", dismissDialog());
        LantetoUser user = LantetoUser.getInstance();
        assertEquals("Lena Vogel", user.getUsername());
        assertEquals("lena.vogel@example.de", user.getEmail());
        assertTrue(user.isLoggedInViaFacebook());
        assertNotNull(user.getSessionKey());
    }

    /** U3, error path: the service refuses the Facebook account; the user sees why and is not logged in. */
    @Test
    public void facebookLoginOfADeletedAccountShowsTheServiceMessage() throws Exception {
        rate("100013");
        app.tap("facebook_login_button");
        app.facebookLogin("alt@example.de", "anton-fb-7");
        app.tap("user_authentication_facebook_businessterms_check_box");
        app.tap("Weiter");
        assertEquals("Dieses Konto wurde gelöscht.", dismissDialog());
        assertNull(AccessToken.getCurrentAccessToken());
        assertNull(LantetoUser.getInstance().getId());
        assertNotNull(app.find("user_authentication_register_login_button"));
    }

    /** U4: login answers 43004; the double opt-in (extendActivation) confirms, and the login then works. */
    @Test
    public void doubleOptInAfterAnUnconfirmedLoginActivatesTheAccount() throws Exception {
        rate("100015");
        login("erika.neu", "erika2024");
        assertTrue(text("double_opt_in_fragment_textview").startsWith("Ihr Konto ist noch nicht aktiviert."));
        app.type("double_opt_in_fragment_email_edittext", "erika@example.de");
        app.tap("double_opt_in_fragment_send_button");
        assertTrue(dismissDialog().startsWith("Wir haben Ihnen die Bestätigung erneut an erika@example.de geschickt."));
        app.tap("Senden");
        assertEquals("Hallo erika.neu, Sie sind jetzt angemeldet.", dismissDialog());
        assertEquals("u1002", LantetoUser.getInstance().getId());
    }

    /** The double opt-in path from a forgotten password: an unconfirmed account is confirmed first. */
    @Test
    public void forgottenPasswordOfAnUnconfirmedAccountLeadsToTheDoubleOptIn() throws Exception {
        rate("100018");
        app.type("user_authentication_user_name", "jonas@example.de");
        app.tap("Passwort vergessen?");
        app.tap("forgot_password_fragment_send_button");
        // the address typed is the account's: the double opt-in takes it
        assertEquals("jonas@example.de", text("double_opt_in_fragment_email_edittext"));
        app.tap("double_opt_in_fragment_send_button");
        dismissDialog();
        app.tap("forgot_password_fragment_send_button");
        assertTrue(dismissDialog().startsWith("Wir haben Ihnen eine E-Mail an jonas@example.de geschickt."));
    }

    /** U5: the forgotten password of an active account: a mail to its address. */
    @Test
    public void forgottenPasswordSendsAMailToTheAccountsAddress() throws Exception {
        rate("100017");
        app.type("user_authentication_user_name", "max.mustermann");
        app.tap("Passwort vergessen?");
        assertEquals("max.mustermann", text("forgot_password_fragment_email_or_username_edittext"));
        app.tap("forgot_password_fragment_send_button");
        assertTrue(dismissDialog().startsWith("Wir haben Ihnen eine E-Mail an max@example.de geschickt."));
        assertNotNull(app.find("user_authentication_register_login_button"));
    }

    /** U6: Settings shows who is logged in and logs out. */
    @Test
    public void logoutFromSettings() throws Exception {
        storeUser("sitzung-max-test");
        app.location(50.9413, 6.9583);
        app.launch();
        app.menu("Einstellungen");
        assertEquals(SettingsActivity.class, app.top().getClass());
        assertEquals("Sie sind angemeldet als max.mustermann", text("settings_fragment_logout_description_textview"));
        app.tap("Abmelden");
        assertEquals("Sie wurden erfolgreich abgemeldet.", dismissDialog());
        assertNull(LantetoUser.getInstance().getSessionKey());
        assertNull(LantetoUser.getInstance().getId());
        assertNull(app.find("settings_fragment_logout_button"));
    }

    /** U7: at the start the stored session is checked (userstatus); a known one stays. */
    @Test
    public void userStatusAtTheStartKeepsAKnownSession() throws Exception {
        storeUser("sitzung-max-test");
        app.location(50.9413, 6.9583);
        app.launch();
        assertEquals("sitzung-max-test", LantetoUser.getInstance().getSessionKey());
        assertEquals("u1001", LantetoUser.getInstance().getId());
    }

    /** A session the service no longer knows (40115) logs out: at the start and when rating. */
    @Test
    public void aStaleSessionLogsOut() throws Exception {
        storeUser("abgelaufen-1");
        app.location(50.9413, 6.9583);
        app.launch();
        assertNull(LantetoUser.getInstance().getSessionKey());
        assertNull(LantetoUser.getInstance().getId());

        storeUser("abgelaufen-2");
        openDetail("100021");
        app.tap("Bewerten");
        app.tap("post_rating_fragment_star_view_4");
        app.type("post_rating_fragment_rate_text_field", "Guter Kaffee");
        app.tap("Bewertung senden");
        assertEquals("Ihre Sitzung ist abgelaufen. Bitte melden Sie sich erneut an.", dismissDialog());
        assertNull(LantetoUser.getInstance().getSessionKey());
        assertNotNull(app.find("user_authentication_register_login_button"));
    }

    /** Login takes a user name or an e-mail address, registration a user name and an e-mail address. */
    @Test
    public void theFormsCheckUserNameAndEmailAddress() throws Exception {
        rate("100019");
        app.tap("Senden");
        assertEquals("Bitte füllen Sie alle Felder aus.", dismissDialog());
        login("max mustermann!", "geheim123");
        assertEquals("Bitte geben Sie einen gültigen Benutzernamen oder eine gültige E-Mail-Adresse ein.", dismissDialog());

        app.tap("Jetzt registrieren");
        app.type("user_authentication_user_name", "abc");
        app.type("user_authentication_user_email", "abc@example.de");
        app.type("user_authentication_user_password", "sonne2024");
        app.type("user_authentication_user_password_repeat", "sonne2024");
        app.tap("user_authentication_terms_of_use_check_box");
        app.tap("Senden");
        assertTrue(dismissDialog().startsWith("Der Benutzername muss 4 bis 32 Zeichen lang sein"));
        app.type("user_authentication_user_name", "anna.berg");
        app.type("user_authentication_user_email", "anna.berg(at)example.de");
        app.tap("Senden");
        assertEquals("Bitte geben Sie eine gültige E-Mail-Adresse ein.", dismissDialog());

        app.tap("Jetzt anmelden");
        login("max@example.de", "geheim123");
        assertEquals("Hallo max.mustermann, Sie sind jetzt angemeldet.", dismissDialog());
    }

    // ------------------------------------------------------------------ helpers

    /** The entry's detail page, its rating page with four stars and a comment, sent: the login opens. */
    private void rate(String entryId) throws Exception {
        app.location(50.9413, 6.9583);
        openDetail(entryId);
        app.tap("Bewerten");
        app.tap("post_rating_fragment_star_view_3");
        app.type("post_rating_fragment_rate_text_field", "Sehr zu empfehlen");
        app.tap("Bewertung senden");
    }

    private void login(String name, String password) {
        app.type("user_authentication_user_name", name);
        app.type("user_authentication_user_password", password);
        app.tap("Senden");
    }

    /** A user as an earlier login left it. */
    private static void storeUser(String sessionKey) {
        LantetoUser.getInstance().setAndStoreId("u1001");
        LantetoUser.getInstance().setAndStoreUsername("max.mustermann");
        LantetoUser.getInstance().setAndStoreEmail("max@example.de");
        LantetoUser.getInstance().setAndStoreSessionKey(sessionKey);
    }

    private String text(String id) {
        return ((TextView) app.find(id)).getText().toString();
    }

    /** The message of the topmost dialog, which is then closed with its OK button. */
    private String dismissDialog() {
        Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        app.tap("button3");
        return message;
    }
}
