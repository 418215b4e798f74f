package de.lanteto.android.ugc.photoupload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import de.lanteto.android.gallery.GalleryActivity;
import de.lanteto.android.run.AppTestBase;
import de.lanteto.android.userauthentication.LantetoUser;

import org.junit.Test;

public class PhotoUploadTest extends AppTestBase {

    private static final String PHOTO = "src/test/resources/gallery/biergarten.jpg";

    /** The first start: the position allowed, the call monitor declined, the splash and the analytics notice closed. */
    private void start() {
        app.launch();
        app.answerPermission(true);
        app.tap("Nein, danke");
        app.back();
        app.tap("Abbrechen");
    }

    /** The detail of an entry found by a trade search in Köln. */
    private void openDetail(String trade, String entry) {
        app.tap("mainmenu_fragment_layout_metasearch_edittext");
        app.type("metasearch_fragment_layout_trade_input", trade);
        app.tap("address_form_toggle_image_button");
        app.type("address_form_city_edittext", "Köln");
        app.tap("Suchen");
        app.tap(entry);
    }

    private String text(String id) {
        return ((TextView) app.find(id)).getText().toString();
    }

    private void logIn() {
        app.type("user_authentication_user_name", "max.mustermann");
        app.type("user_authentication_user_password", "geheim123");
        app.tap("Senden");
        app.tap("OK");
    }

    /**
     * D11: upload asks to log in first, then for pictures from the gallery; a picture with its caption
     * is uploaded and is among the entry's pictures when it is found again.
     */
    @Test
    public void loggedInUserUploadsAPhotoWithCaption() {
        start();
        openDetail("Maler", "Malerbetrieb Farbenfroh");
        app.menu("Foto hochladen");
        assertEquals("Anmelden", text("base_dialog_fragment_toolbar_title_text_view"));
        assertNull(app.find("photo_upload_fragment_image_grid_view"));

        logIn();
        assertTrue(app.pick(PHOTO));
        app.tap("photo_upload_fragment_grid_view_item_image_view");
        app.type("photo_upload_add_caption_fragment_edit_text", "Frisch gestrichene Fassade");
        app.tap("Fertig");
        app.menu("Hochladen");
        assertEquals("Ihre Fotos wurden hochgeladen und werden nach einer Prüfung freigeschaltet.", text("message"));

        app.tap("OK");
        app.back();
        app.back();
        app.tap("Suchen");
        app.tap("Malerbetrieb Farbenfroh");
        app.scroll("detail_list_fragment_list");
        app.tap("detailGalleryRowImageFragmentImage");
        assertEquals(GalleryActivity.class, app.top().getClass());
        assertEquals("Frisch gestrichene Fassade", text("detailGalleryRowImageFragmentCaptureTextView"));
    }

    /**
     * A session the service no longer knows (40115): the upload is refused, the user is logged out
     * and asked to log in, and after logging in the pictures still in the grid are sent.
     */
    @Test
    public void staleSessionLogsOutAndSendsAgainAfterLogin() {
        app.launch();
        LantetoUser.getInstance().setAndStoreId("u1001");
        LantetoUser.getInstance().setAndStoreUsername("max.mustermann");
        LantetoUser.getInstance().setAndStoreSessionKey("sitzung-abgelaufen");
        openDetail("Umzug", "Umzüge Kranich");
        app.menu("Foto hochladen");
        app.pick(PHOTO);
        app.menu("Hochladen");
        assertNull(LantetoUser.getInstance().getSessionKey());
        assertEquals("Anmelden", text("base_dialog_fragment_toolbar_title_text_view"));
        assertNotNull(app.find("photo_upload_fragment_error_message_text_view"));

        logIn();
        assertEquals("Ihre Fotos wurden hochgeladen und werden nach einer Prüfung freigeschaltet.", text("message"));
    }
}
