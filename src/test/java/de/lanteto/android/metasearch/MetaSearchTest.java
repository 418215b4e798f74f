package de.lanteto.android.metasearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.lanteto.android.detail.DetailActivity;
import de.lanteto.android.run.AppTestBase;
import de.lanteto.android.searchresult.EntrySearchResultActivity;

import org.junit.Test;

import java.util.List;

public class MetaSearchTest extends AppTestBase {

    static final String LIST = "search_result_list_list_page_layout_standard_list";

    /** The main menu at the cathedral of Köln, then its search field: the search screen. */
    private void openSearch() {
        app.launch();
        app.answerPermission(true);
        app.location(50.9413, 6.9583);
        app.tap("mainmenu_fragment_layout_metasearch_edittext");
        assertEquals(MetaSearchActivity.class, app.top().getClass());
    }

    /** The entry names of a result list, in order (a row of an entry begins with its name). */
    static String names(List<String> rows) {
        StringBuilder sb = new StringBuilder();
        for (String row : rows) {
            sb.append(row.split(" \\| ")[0]).append('\n');
        }
        return sb.toString();
    }

    /** R1: a trade from the device's position: the recommended media entry, then the others by name. */
    @Test
    public void tradeSearchAtTheDevicesPosition() {
        openSearch();
        app.type("metasearch_fragment_layout_trade_input", "Brauhaus");
        app.tap("metasearch_fragment_layout_search_button");
        assertEquals(EntrySearchResultActivity.class, app.top().getClass());
        assertTrue(names(app.rows(LIST)), names(app.rows(LIST)).startsWith("Unsere Empfehlung\nBrauhaus Zum Goldenen Fass\n"
                + "Sortiert nach Alphabet\nBonner Brauhaus am Markt\nBrauhaus Em Kölsche Eck\nBrauhaus Südstadt\n"
                + "Eintrag fehlt? Jetzt melden\n"));
    }

    /** R2: people by last name. */
    @Test
    public void personSearch() {
        openSearch();
        app.tap("Person");
        app.type("metasearch_fragment_layout_lastname_input", "Müller");
        app.tap("metasearch_fragment_layout_search_button");
        assertTrue(names(app.rows(LIST)), names(app.rows(LIST)).startsWith("Sortiert nach Alphabet\nMüller, Hans\nMüller, Peter\nMüller, Sabine\n"));
    }

    /** R3: a number with one entry opens that entry at once, and once. */
    @Test
    public void reverseSearchOpensItsOnlyEntry() {
        openSearch();
        app.tap("Rückwärts");
        app.type("metasearch_fragment_layout_number_input", "0221 9500007");
        int screens = app.stackSize();
        app.tap("metasearch_fragment_layout_search_button");
        assertEquals(DetailActivity.class, app.top().getClass());
        assertTrue(app.rows("detail_list_fragment_list").contains("Salon Haarmonie"));
        // opened once: above the search, the result list and one detail screen
        assertEquals(screens + 2, app.stackSize());
    }
}
