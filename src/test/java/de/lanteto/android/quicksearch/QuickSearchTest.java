package de.lanteto.android.quicksearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Parcel;
import android.support.v4.app.FragmentActivity;

import de.lanteto.android.data.searchresult.SearchResultItem;
import de.lanteto.android.data.searchresult.SearchResultItemEntry;
import de.lanteto.android.quicksearch.vertical.LeadToVerticalFormIcon;
import de.lanteto.android.quicksearch.vertical.QuickSearchVerticalCatalogueIconManager;
import de.lanteto.android.run.AppTestBase;
import de.lanteto.android.searchresult.EntrySearchResultActivity;
import de.lanteto.android.searchresult.viewmodel.SearchResultActivityViewModel;
import de.lanteto.android.vertical.VerticalQuickSearchActivity;
import de.lanteto.android.webview.WebViewActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class QuickSearchTest extends AppTestBase {

    private static final String LIST = "search_result_list_list_page_layout_standard_list";

    private void openMainMenu() {
        app.launch();
        app.answerPermission(true);
        app.location(50.9413, 6.9583);
    }

    private SearchResultActivityViewModel viewModel() {
        return ViewModelProviders.of((FragmentActivity) app.top()).get(SearchResultActivityViewModel.class);
    }

    private List<SearchResultItemEntry> entries() {
        List<SearchResultItemEntry> out = new ArrayList<>();
        for (SearchResultItem item : viewModel().getCurrentAdapter().getSearchResult().getItems()) {
            out.add((SearchResultItemEntry) item);
        }
        return out;
    }

    private String names() {
        StringBuilder sb = new StringBuilder();
        for (SearchResultItemEntry e : entries()) {
            sb.append(e.name.displayName).append('\n');
        }
        return sb.toString();
    }

    /** R4: a category of the grid, its icon page, an icon: the results of its trade. */
    @Test
    public void categoryPageIconShowsItsTrade() {
        openMainMenu();
        app.tap("Essen & Trinken");
        assertEquals(QuickSearchActivity.class, app.top().getClass());
        app.tap("Pizzerien");
        assertEquals(EntrySearchResultActivity.class, app.top().getClass());
        assertEquals("Pizzeria Bella Napoli\nPizzeria Bonna\nPizzeria Da Marco\nPizzeria Porto\nRistorante Toscana\nTrattoria Roma\n",
                names());
    }

    /**
     * The environment tile lists every firm within 1 km; emergency pharmacies are those on duty,
     * shown open; an emergency number is asked without a place and found nation-wide.
     */
    @Test
    public void environmentTileAndSpecialTrades() {
        openMainMenu();
        app.tap("Umgebung");
        assertEquals(Double.valueOf(1.0), viewModel().getSearchQueryConfiguration().getMaxDistance());
        assertTrue(names(), entries().size() > 10);
        for (SearchResultItemEntry e : entries()) {
            assertTrue(e.name.displayName, e.additional.distance <= 1.0);
            assertFalse(e.name.displayName, "residential".equals(e.type));
        }
        app.back();

        app.tap("Apotheken");
        app.tap("Notdienst-Apotheken");
        List<SearchResultItemEntry> onDuty = entries();
        assertTrue(names(), !onDuty.isEmpty() && onDuty.size() < 7);
        for (SearchResultItemEntry e : onDuty) {
            assertTrue(e.name.displayName, e.name.displayName.contains("Apotheke"));
            assertEquals(e.name.displayName, 0, e.additional.secondsUntilClosing);
        }
        app.back();
        app.back();

        app.tap("Notrufe");
        app.tap("Polizei");
        assertEquals("Polizei – Notruf\n", names());
        // asked without a place, so the answer knows no distance
        assertEquals(-1f, entries().get(0).additional.distance, 0f);
    }

    /** R5: the offers catalogue opens its lead forms in the web page screen; a category's banner opens its vertical. */
    @Test
    public void verticalCatalogueFormsAndBanner() {
        openMainMenu();
        app.tap("Angebote");
        assertEquals(VerticalQuickSearchActivity.class, app.top().getClass());
        app.tap("Umzug");
        assertEquals(WebViewActivity.class, app.top().getClass());
        // the form's address, with the place when one is known by then
        assertTrue(app.top().getIntent().getStringExtra("WebViewActivity.URL_INTENT_PARAM").startsWith("https://localhost:8443/forms/umzug.html"));
        app.back();
        app.back();

        app.tap("Handwerker");
        app.tap("quicksearch_vertical_slider_page_fragment_image_view");
        assertEquals(WebViewActivity.class, app.top().getClass());
        assertTrue(app.top().getIntent().getStringExtra("WebViewActivity.URL_INTENT_PARAM").startsWith("https://localhost:8443/forms/"));
    }

    /** R5: a form tile kept in saved state comes back with its form and its circle's colour. */
    @Test
    public void formTileSurvivesSavedState() {
        openMainMenu();
        LeadToVerticalFormIcon icon = (LeadToVerticalFormIcon) QuickSearchVerticalCatalogueIconManager.getInstance()
                .getVerticalLeadToFormIcons().get(0);
        Parcel parcel = Parcel.obtain();
        icon.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        LeadToVerticalFormIcon restored = LeadToVerticalFormIcon.CREATOR.createFromParcel(parcel);
        assertEquals(icon.getFormUrl(), restored.getFormUrl());
        assertEquals(icon.getBackgroundColor(), restored.getBackgroundColor());
    }

    /** R10: a long press on an icon asks the launcher for a shortcut; the shortcut opens that icon's results. */
    @Test
    public void desktopShortcutOpensItsResults() {
        openMainMenu();
        app.tap("Essen & Trinken");
        app.longTap("Pizzerien");
        app.tap("Ja");
        Intent shortcut = null;
        for (Intent b : shadowOf(app.app).getBroadcastIntents()) {
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(b.getAction())) {
                shortcut = b.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
                assertEquals("Pizzerien", b.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
            }
        }
        android.app.Activity below = app.top();

        app.start(shortcut);
        assertEquals(EntrySearchResultActivity.class, app.top().getClass());
        assertTrue(names(), names().startsWith("Pizzeria Bella Napoli\n"));
        // the shortcut's own screens are gone: Back leads to where the user was
        app.back();
        assertEquals(below, app.top());
    }
}
