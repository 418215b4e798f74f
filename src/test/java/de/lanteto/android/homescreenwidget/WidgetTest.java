package de.lanteto.android.homescreenwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;

import de.lanteto.android.R;
import de.lanteto.android.run.AppTestBase;
import de.lanteto.android.searchresult.EntrySearchResultActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

// texts measured as drawn, so the field takes its real width
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetTest extends AppTestBase {

    /** Y2: the widget's tap opens the search bar over it; its button runs the typed trade's search to the result list. */
    @Test
    public void widgetSearchShowsResults() {
        app.launch();
        app.answerPermission(true);
        app.command("widget");
        app.tap("homescreen_widget_root");
        assertEquals(WidgetActivity.class, app.top().getClass());
        Rect bounds = app.top().getIntent().getParcelableExtra(WidgetActivity.WIDGET_MENU_ITEM_RECT_INTENT_PARAM);
        assertNotNull("the widget's bounds reach the search bar", bounds);
        assertEquals(bounds.left, app.top().findViewById(R.id.homescreen_widget_activity_root).getLeft());

        app.command("location 50.9413 6.9583");
        app.type("homescreen_widget_activity_trade_input", "Apotheke");
        assertTrue("the bar's button lies inside the bar", app.tap("homescreen_widget_activity_search_button"));
        assertEquals(EntrySearchResultActivity.class, app.top().getClass());
        assertTrue(app.find("Apotheke am Dom") != null);
    }
}
