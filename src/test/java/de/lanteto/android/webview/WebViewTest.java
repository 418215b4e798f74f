package de.lanteto.android.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import de.lanteto.android.app.StartTest;
import de.lanteto.android.run.AppTestBase;

import org.junit.Test;
import org.robolectric.annotation.Config;

public class WebViewTest extends AppTestBase {

    /** S7: a lead form of the "Angebote" tile opens as a web page screen titled with the form's name. */
    @Test
    public void leadFormOpensAsWebPage() {
        StartTest.returningUser();
        app.launch();
        app.tap("Angebote");
        app.tap("Umzug");

        assertEquals(WebViewActivity.class, app.top().getClass());
        assertEquals("Umzug", ((TextView) app.find("toolbar_title")).getText().toString());
        WebView web = findWebView(app.top().getWindow().getDecorView());
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/forms/umzug.html"));
        assertTrue(web.getSettings().getJavaScriptEnabled());
    }

    /** S7: on a tablet the form opens in a dialog over the screen. */
    @Test
    @Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
    public void leadFormOpensAsDialogOnTablets() {
        StartTest.returningUser();
        app.launch();
        // the tablet's quick-search pages hold five tiles each; the offers are on the last
        while (app.find("Angebote") == null && app.swipe("quicksearch_viewpager", "left")) {
            assertTrue(((android.support.v4.view.ViewPager) app.find("quicksearch_viewpager")).getCurrentItem() < 5);
        }
        app.tap("Angebote");
        app.tap("Umzug");

        assertEquals("Umzug", ((TextView) app.find("base_dialog_fragment_toolbar_title_text_view")).getText().toString());
        WebView web = findWebView(app.windows().get(0));
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/forms/umzug.html"));
    }

    private static WebView findWebView(android.view.View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                WebView w = findWebView(((android.view.ViewGroup) v).getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }
}
