package de.lanteto.android.suggest;

import static org.junit.Assert.assertEquals;

import de.lanteto.android.net.suggest.trade.OnTradeSuggestQueryFinishedListener;
import de.lanteto.android.net.suggest.trade.TradeSuggestQuery;
import de.lanteto.android.net.suggest.trade.TradeSuggestQueryConfiguration;
import de.lanteto.android.run.AppTestBase;
import de.lanteto.android.suggest.trade.TradeSuggestDataItem;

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
     * the word searched; the power suggest, whose host is not reached here, adds nothing.
     */
    @Test
    public void typingSuggestsListWordsAndSearchedWords() {
        app.launch();
        app.answerPermission(true);
        app.location(50.9413, 6.9583);
        openSearch();
        app.type(TRADE, "Piz");
        assertEquals("[Pizzerien]", app.rows("suggest_item_view_layout_primary_text").toString());
        app.tap("Pizzerien");
        assertEquals("Pizzerien", ((android.widget.TextView) app.find(TRADE)).getText().toString());

        app.type(TRADE, "Brauhaus");
        app.tap("metasearch_fragment_layout_search_button");
        app.back();
        app.back();
        openSearch();
        app.type(TRADE, "Brau");
        assertEquals("[Brauhaus]", app.rows("suggest_item_view_layout_primary_text").toString());
    }

    /** tradeSuggest answers the trades that begin with the typed text (its form is hosted nowhere). */
    @Test
    public void tradeSuggestAnswersTradesByPrefix() throws Exception {
        final List<String> names = new ArrayList<>();
        TradeSuggestQuery query = new TradeSuggestQuery(new TradeSuggestQueryConfiguration("Fri"),
                new OnTradeSuggestQueryFinishedListener() {
                    @Override
                    public void onTradeSuggestQueryError(String errorMessage, int errorId) {
                        names.add("error " + errorId);
                    }

                    @Override
                    public void onTradeSuggestQueryFinished(ArrayList<TradeSuggestDataItem> items) {
                        for (TradeSuggestDataItem item : items) {
                            names.add(item.getTrade());
                        }
                    }
                });
        query.start();
        query.join(20000);
        assertEquals("[Friseure]", names.toString());
    }
}
