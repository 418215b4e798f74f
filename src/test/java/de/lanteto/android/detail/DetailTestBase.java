package de.lanteto.android.detail;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import de.lanteto.android.run.AppTestBase;

/** Steps of the detail tests: a trade search in a town, as a user types it, and the detail list's rows. */
abstract class DetailTestBase extends AppTestBase {

    /** Starts the app, answers its first-start questions, searches the trade in the town and opens the row. */
    void openDetail(String trade, String town, String row) {
        app.launch();
        app.tap("Nein, danke");
        app.back();
        app.answerPermission(true);
        app.tap("Abbrechen");
        app.tap("mainmenu_fragment_layout_metasearch_edittext");
        app.type("metasearch_fragment_layout_trade_input", trade);
        app.tap("address_form_toggle_image_button");
        app.type("address_form_city_edittext", town);
        app.tap("Suchen");
        assertTrue(row, app.tap(row));
    }

    /** From a detail opened by openDetail: back to the search form, another trade, its row. */
    void searchAgain(String trade, String row) {
        app.back();
        app.back();
        app.type("metasearch_fragment_layout_trade_input", trade);
        app.tap("Suchen");
        assertTrue(row, app.tap(row));
    }

    ListView detailList() {
        return (ListView) app.top().findViewById(de.lanteto.android.R.id.detail_list_fragment_list);
    }

    /** Scrolls the detail list to its first row of the given class. */
    void scrollTo(Class<?> rowClass) {
        ListView list = detailList();
        for (int i = 0; i < list.getCount(); i++) {
            if (rowClass.isInstance(list.getItemAtPosition(i))) {
                list.setSelection(i);
                app.settle();
                return;
            }
        }
        throw new AssertionError("no " + rowClass.getSimpleName());
    }

    /** The texts of all rows of the detail list, in order, read by scrolling through it. */
    List<String> rowTexts() {
        return rowTexts(detailList());
    }

    /** The texts of all rows of a list, in order, read by scrolling through it. */
    List<String> rowTexts(ListView list) {
        List<String> texts = new ArrayList<>();
        int shown = -1;
        for (int top = 0; top < list.getCount(); top = Math.max(top + 1, list.getLastVisiblePosition())) {
            list.setSelection(top);
            app.settle();
            for (int i = 0; i < list.getChildCount(); i++) {
                int position = list.getFirstVisiblePosition() + i;
                if (position > shown) {
                    texts(list.getChildAt(i), texts);
                    shown = position;
                }
            }
            if (list.getLastVisiblePosition() >= list.getCount() - 1) {
                break;
            }
        }
        list.setSelection(0);
        app.settle();
        return texts;
    }

    private static void texts(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
