/*
 * Runs a trade search in a town through the app's screens, then reads the search result from the
 * result activity's view model so later steps can find entries by their actual display names. From
 * the middle entry it moves to the next entry and back through the menu, scrolls the detail list
 * to the recommendation, and opens it. The opened entry must show the exclusive label and must not
 * offer a next entry in its menu.
 */
package de.lanteto.android.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.arch.lifecycle.ViewModelProviders;
import android.support.v4.app.FragmentActivity;

import de.lanteto.android.data.searchresult.SearchResultAbstract;
import de.lanteto.android.searchresult.viewmodel.SearchResultActivityViewModel;
import de.lanteto.android.data.searchresult.SearchResultItemEntry;
import de.lanteto.android.run.AppTestBase;

import org.junit.Test;

import java.util.List;

public class RecommendationAndNavigationTest extends AppTestBase {

    /**
     * Resource entry name of the detail list, passed to app.scroll and app.rows.
     */
    private static final String LIST = "detail_list_fragment_list";

    /**
     * Casts item i to SearchResultItemEntry, so a position that holds another item type fails with
     * a ClassCastException.
     */
    private static String name(SearchResultAbstract result, int i) {
        return ((SearchResultItemEntry) result.getItems().get(i)).name.displayName;
    }

    /**
     * D14: previous and next show the neighbours in the search result; an entry that is no media
     * entry recommends the media entry of its trade near, which opens without neighbours.
     */
    @Test
    public void neighboursAndTheRecommendedMediaEntry() {
        app.launch();
        app.tap("mainmenu_fragment_layout_metasearch_edittext");
        app.type("metasearch_fragment_layout_trade_input", "Brauhaus");
        app.tap("address_form_toggle_image_button");
        app.type("address_form_city_edittext", "Köln");
        app.tap("Suchen");
        // The top activity must be a FragmentActivity here; its view model's current adapter holds
        // the result just loaded.
        SearchResultAbstract result = ViewModelProviders.of((FragmentActivity) app.top())
                .get(SearchResultActivityViewModel.class).getCurrentAdapter().getSearchResult();
        // Three entries give index 1 neighbours on both sides, so both menu steps have a target.
        assertEquals(3, result.getItemCount());
        app.tap(name(result, 1));
        assertNotNull(app.find(name(result, 1)));

        app.menu("Nächster Eintrag");
        assertNotNull(app.find(name(result, 2)));
        app.menu("Vorheriger Eintrag");
        assertNotNull(app.find(name(result, 1)));

        // Scrolls at most eight times until the recommended header appears. If it never shows,
        // indexOf gives -1, so rows.get(0) is read and the startsWith check fails with that row as
        // the message.
        for (int i = 0; i < 8 && app.find("result_list_item_entry_header") == null; i++) {
            app.scroll(LIST);
        }
        List<String> rows = app.rows(LIST);
        String recommended = rows.get(rows.indexOf("Unsere Empfehlung") + 1);
        assertTrue(recommended, recommended.startsWith("Brauhaus Zum Goldenen Fass | "));
        app.tap("result_list_item_entry_header");
        assertNotNull(app.screen(), app.find("Exklusiv-Eintrag"));
        assertFalse(app.menuItems().toString(), app.menuItems().toString().contains("Nächster Eintrag"));
    }
}
