/*
 * Searches a trade in a town, opens an entry and scrolls the detail list twice so that its info
 * row is in view. Tapping that row must start AdditionalInfoActivity. Robolectric's WebView shadow
 * records the last loadDataWithBaseURL call, and the test reads the loaded data from it.
 */
package de.lanteto.android.detail.additionalInfo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import de.lanteto.android.R;
import de.lanteto.android.run.AppTestBase;

import org.junit.Test;

public class AdditionalInfoTest extends AppTestBase {

    /** D13: the info row of an entry opens all its info texts, each with its title, as a web page. */
    @Test
    public void infoRowOpensAllInfoTexts() {
        app.launch();
        app.tap("mainmenu_fragment_layout_metasearch_edittext");
        app.type("metasearch_fragment_layout_trade_input", "Brauhaus");
        app.tap("address_form_toggle_image_button");
        app.type("address_form_city_edittext", "Köln");
        app.tap("Suchen");
        app.tap("Brauhaus Zum Goldenen Fass");
        app.scroll("detail_list_fragment_list");
        app.scroll("detail_list_fragment_list");
        app.tap("detail_view_additional_info_row_textview");

        assertEquals(AdditionalInfoActivity.class, app.top().getClass());
        // Only the part after "</head>" (7 characters) is compared, so the page's head can change
        // freely. The two sections are joined by three <br> tags, each keeping its own h1 title.
        String page = shadowOf((WebView) app.top().findViewById(R.id.additional_info_fragment_webview))
                .getLastLoadDataWithBaseURL().data;
        assertEquals("<h1>Über uns</h1><p>Traditionelles Brauhaus in der Altstadt mit eigener <b>Hausbrauerei</b> und "
                + "rheinischer Küche.</p><br><br><br><h1>Spezialitäten</h1><p><b>Halve Hahn</b>, Himmel un Ääd, "
                + "Rheinischer Sauerbraten</p>", page.substring(page.indexOf("</head>") + 7));
    }
}
