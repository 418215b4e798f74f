/*
 * Tests of choosing a place when the entered town or street matches several towns. Both tests
 * start at the main menu with a position the app shows as Köln, then search so that
 * AddressSelectionActivity lists the matches, and tap one row. They then read the resulting search
 * from the result screen's view model. viewModel and names only work while an
 * EntrySearchResultActivity is on top and every item of its current adapter is an entry.
 */
package de.lanteto.android.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.arch.lifecycle.ViewModelProviders;
import android.support.v4.app.FragmentActivity;

import de.lanteto.android.data.Address;
import de.lanteto.android.data.searchresult.SearchResultItem;
import de.lanteto.android.data.searchresult.SearchResultItemEntry;
import de.lanteto.android.run.AppTestBase;
import de.lanteto.android.searchresult.EntrySearchResultActivity;
import de.lanteto.android.searchresult.viewmodel.SearchResultActivityViewModel;

import org.junit.Test;

public class LocationTest extends AppTestBase {

    /**
     * Id of the address selection list; app.rows gives its rows as strings for the comparisons.
     */
    private static final String SELECTION = "address_selection_fragment_list";

    private void openMainMenu() {
        app.launch();
        app.answerPermission(true);
        app.location(50.9413, 6.9583);
    }

    private SearchResultActivityViewModel viewModel() {
        // The view model is taken from the top activity, so it is the one the result screen fills;
        // the cast fails if that screen is not a FragmentActivity.
        return ViewModelProviders.of((FragmentActivity) app.top()).get(SearchResultActivityViewModel.class);
    }

    private String names() {
        StringBuilder sb = new StringBuilder();
        for (SearchResultItem item : viewModel().getCurrentAdapter().getSearchResult().getItems()) {
            sb.append(((SearchResultItemEntry) item).name.displayName).append('\n');
        }
        return sb.toString();
    }

    /**
     * R7: off the device's position, a quick search asks for a place; a town that several towns
     * begin with is chosen from a list, and the search goes on in the chosen town.
     */
    @Test
    public void enteredTownIsChosenAndSearchedIn() {
        openMainMenu();
        app.tap("Essen & Trinken");
        // The toggle switches the search away from the device's position, which is why a place is
        // asked for after the icon is tapped.
        app.tap("address_form_toggle_image_button");
        app.tap("Restaurants");
        assertEquals(LocationActivity.class, app.top().getClass());
        // "B" alone begins both town names, so the app must offer a choice instead of searching at
        // once.
        app.type("address_form_city_edittext", "B");
        app.tap("location_selection_activity_commit_button");
        assertEquals(AddressSelectionActivity.class, app.top().getClass());
        // Each row is postcode and town, in the order the service gave them.
        assertEquals("[53111 Bonn, 50321 Brühl]", app.rows(SELECTION).toString());
        app.tap("50321 Brühl");
        assertEquals(EntrySearchResultActivity.class, app.top().getClass());
        assertEquals("Gasthaus Schlossgarten\n", names());
    }

    /** A street in several towns, on the search screen: the chosen one is the place of the search. */
    @Test
    public void searchScreenUsesTheChosenAddress() {
        openMainMenu();
        app.tap("mainmenu_fragment_layout_metasearch_edittext");
        app.type("address_form_street_edittext", "Hauptstraße");
        app.type("metasearch_fragment_layout_trade_input", "Kfz");
        app.tap("metasearch_fragment_layout_search_button");
        // For a street match, each row is the street and then the postcode and town, split by " |
        // ".
        assertEquals("[Hauptstraße | 53227 Bonn, Hauptstraße | 51143 Köln]", app.rows(SELECTION).toString());
        app.tap("53227 Bonn");
        assertEquals(EntrySearchResultActivity.class, app.top().getClass());
        Address place = viewModel().getSearchQueryConfiguration().getAddress();
        // The chosen row's town and street become the address of the search's configuration.
        assertEquals("Bonn Hauptstraße", place.getCity() + " " + place.getStreet());
        // distances count from there: the workshop in that street is next to it
        for (SearchResultItem item : viewModel().getCurrentAdapter().getSearchResult().getItems()) {
            SearchResultItemEntry e = (SearchResultItemEntry) item;
            if (e.name.displayName.equals("Kfz-Meisterbetrieb Beuel")) {
                // The distance is the failure message, so a wrong value is shown.
                assertTrue(String.valueOf(e.additional.distance), e.additional.distance < 1);
                return;
            }
        }
        throw new AssertionError(names());
    }
}
