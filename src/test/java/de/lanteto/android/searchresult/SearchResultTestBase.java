/*
 * Shared helpers for tests of the search result screen. results() starts EntrySearchResultActivity
 * with a query configuration, at the same coordinates that cathedral() returns. The other helpers
 * read the view model of whatever activity is on top. Call results() before viewModel(), entries()
 * or scrollToEnd(), because those cast the top activity to FragmentActivity.
 */
package de.lanteto.android.searchresult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.location.Location;
import android.support.v4.app.FragmentActivity;

import de.lanteto.android.data.searchresult.SearchResultItem;
import de.lanteto.android.data.searchresult.SearchResultItemEntry;
import de.lanteto.android.net.search.SearchQueryConfiguration;
import de.lanteto.android.run.AppTestBase;
import de.lanteto.android.searchresult.viewmodel.SearchResultActivityViewModel;

import java.util.ArrayList;
import java.util.List;

/** Helpers of the result screen tests: a search's result screen and its entries. */
public abstract class SearchResultTestBase extends AppTestBase {

    static final String LIST = "search_result_list_list_page_layout_standard_list";

    static Location cathedral() {
        Location l = new Location("gps");
        l.setLatitude(50.9413);
        l.setLongitude(6.9583);
        // Android reads accuracy in metres, so this fix claims to be within 10 m.
        l.setAccuracy(10);
        return l;
    }

    /** The result screen for a search, started as the search screens start it. */
    void results(SearchQueryConfiguration config) {
        app.location(50.9413, 6.9583);
        app.start(new Intent().setClassName(app.app, EntrySearchResultActivity.class.getName())
                .putExtra("SearchResultActivityQueryConfiguration", config));
        // Fails here if the start ended on another screen, so the later helpers never cast the
        // wrong activity.
        assertEquals(EntrySearchResultActivity.class, app.top().getClass());
    }

    SearchResultActivityViewModel viewModel() {
        // ViewModelProviders scopes the model to the activity, so repeated calls on the same top
        // activity return the same instance.
        return ViewModelProviders.of((FragmentActivity) app.top()).get(SearchResultActivityViewModel.class);
    }

    List<SearchResultItemEntry> entries() {
        List<SearchResultItemEntry> out = new ArrayList<>();
        for (SearchResultItem item : viewModel().getCurrentAdapter().getSearchResult().getItems()) {
            // Every item must be a SearchResultItemEntry, otherwise this cast throws
            // ClassCastException.
            out.add((SearchResultItemEntry) item);
        }
        return out;
    }

    /** Scrolls the list until its last row is no loading row. */
    void scrollToEnd() {
        // Stops once the view model reports no more results, or after 20 scrolls, so a list that
        // keeps loading fails the assert below instead of looping forever.
        for (int i = 0; i < 20 && viewModel().hasMoreResults(); i++) {
            app.scroll(LIST);
        }
        assertFalse(viewModel().hasMoreResults());
    }

    static List<String> names(List<SearchResultItemEntry> entries) {
        List<String> out = new ArrayList<>();
        for (SearchResultItemEntry e : entries) {
            // Keeps the list order, so callers can compare the result with an expected order.
            out.add(e.name.displayName);
        }
        return out;
    }
}
