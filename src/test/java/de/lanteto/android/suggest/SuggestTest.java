package de.lanteto.android.suggest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.lanteto.android.detail.DetailActivity;
import de.lanteto.android.run.AppTestBase;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class SuggestTest extends AppTestBase {

    private static final String TRADE = "metasearch_fragment_layout_trade_input";

    private void openSearch() {
        app.tap("mainmenu_fragment_layout_metasearch_edittext");
    }

    /**
     * R6: the trade field suggests the words of its list and, after a search that found entries,
     * the word searched, first (the power suggest's firms follow them).
     */
    @Test
    public void typingSuggestsListWordsAndSearchedWords() {
        app.launch();
        app.answerPermission(true);
        app.location(50.9413, 6.9583);
        openSearch();
        app.type(TRADE, "Piz");
        assertEquals("Pizzerien", app.rows("suggest_item_view_layout_primary_text").get(0));
        app.tap("Pizzerien");
        assertEquals("Pizzerien", ((android.widget.TextView) app.find(TRADE)).getText().toString());

        app.type(TRADE, "Brauhaus");
        app.tap("metasearch_fragment_layout_search_button");
        app.back();
        app.back();
        openSearch();
        app.type(TRADE, "Brau");
        assertEquals("Brauhaus", app.rows("suggest_item_view_layout_primary_text").get(0));
    }

    /** R6: the power suggest adds the firms near the device whose name holds the typed text; one opens its detail. */
    @Test
    public void powerSuggestListsNearbyFirmsAndOpensOne() {
        app.launch();
        app.answerPermission(true);
        app.location(50.9413, 6.9583);
        openSearch();
        app.type(TRADE, "brauh");
        List<String> firms = new ArrayList<>();
        for (String row : app.rows("suggest_item_view_layout_primary_text")) {
            if (!row.isEmpty()) {
                firms.add(row);
            }
        }
        assertEquals("[Brauhaus Em Kölsche Eck | Brauhäuser, Brauhaus Zum Goldenen Fass | Brauhäuser, "
                + "Brauhaus Südstadt | Brauhäuser, Bonner Brauhaus am Markt | Brauhäuser]", firms.toString());
        app.tap("Brauhaus Südstadt");
        assertEquals(DetailActivity.class, app.top().getClass());
        assertTrue(app.rows("detail_list_fragment_list").toString(), app.rows("detail_list_fragment_list").contains("Brauhaus Südstadt"));
    }
}
