/*
 * Checks the favourites and history screen through the UI at the Köln location. The first test
 * opens an entry, saves it from the history, restarts the app and expects it still listed. The
 * second saves three entries, checks the A–Z list and the map markers, and deletes one by a long
 * press. The rows and collect helpers read only section headers and entry names, picked by view
 * id, from the list's attached rows.
 */
package de.lanteto.android.favorites;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.lanteto.android.run.AppTestBase;

/** U8: favourites and history (FavoritesActivity from the main menu's quick search). */
public class FavoritesTest extends AppTestBase {

    /** An opened entry is in the history; saved there, it is a favourite, listed after a restart. */
    @Test
    public void aSavedHistoryEntryIsStillAFavouriteAfterARestart() throws Exception {
        // The location is set before launch, and set again after the restart, because the
        // restarted app needs it anew.
        app.location(50.9413, 6.9583);
        app.launch();
        openDetail("100011");
        app.back();
        app.tap("Favoriten");
        // Only the first three rows are checked: the history header, the opened entry and the
        // favourites header.
        assertEquals(Arrays.asList("Zuletzt angesehen", "Pizzeria Bella Napoli", "Meine Favoriten"), rows().subList(0, 3));
        app.tap("favorites_list_item_entry_generic_save_button");
        app.tap("OK");
        // The permission is declined here, yet the saved entry is still listed as a favourite.
        app.answerPermission(false);
        // After saving, the rows hold exactly the letter header and the entry.
        assertEquals(Arrays.asList("P", "Pizzeria Bella Napoli"), rows());

        restartApp();
        app.location(50.9413, 6.9583);
        app.launch();
        app.tap("Favoriten");
        assertEquals(FavoritesActivity.class, app.top().getClass());
        assertEquals(Arrays.asList("P", "Pizzeria Bella Napoli"), rows());
    }

    /** Favourites under their letters A–Z and on the map; a long press deletes one. */
    @Test
    public void favouritesAreListedAtoZShownOnTheMapAndDeletedByALongPress() throws Exception {
        app.location(50.9413, 6.9583);
        app.launch();
        // The entries are saved in a non-alphabetical order, so the expected list proves the
        // sorting.
        for (String entryId : new String[] {"100016", "100001", "100008"}) {
            openDetail(entryId);
            app.tap("Speichern");
            app.tap("OK");
            app.answerPermission(false);
            app.back();
        }
        app.tap("Favoriten");
        // Each name sits under its first letter; the umlaut later in "Bäckerei" does not move it
        // from "B".
        assertEquals(Arrays.asList("A", "Apotheke am Dom", "B", "Bäckerei Krümel", "T", "Trattoria Roma"), rows());

        app.tap("Karte");
        // Reads the map view's private mMap field through Robolectric's reflection helper to count
        // its markers.
        GoogleMap map = ReflectionHelpers.getField(app.find("search_result_map_fragment_layout_mapview"), "mMap");
        assertEquals(3, map.getMarkers().size());
        app.tap("Liste");

        app.longTap("Bäckerei Krümel");
        app.tap("Löschen");
        // Deleting the only "B" entry also removes its letter header.
        assertEquals(Arrays.asList("A", "Apotheke am Dom", "T", "Trattoria Roma"), rows());
    }

    /** Section headers and entry names of the favourites list, in order. */
    private List<String> rows() {
        List<String> out = new ArrayList<>();
        ListView list = (ListView) app.find("search_result_list_list_page_layout_standard_list");
        // Only children attached to the ListView are read, so rows scrolled out of view are not
        // collected.
        for (int i = 0; i < list.getChildCount(); i++) {
            collect(list.getChildAt(i), out);
        }
        return out;
    }

    private void collect(View v, List<String> out) {
        // Views without an id get an empty name and never match either id.
        String id = v.getId() == View.NO_ID ? "" : v.getResources().getResourceEntryName(v.getId());
        if (v instanceof TextView && (id.equals("result_list_item_content_description_text_view")
                || id.equals("favorites_list_item_entry_generic_name_text_view"))) {
            out.add(((TextView) v).getText().toString());
        }
        // Recurses into every child of a ViewGroup, in order, so nested text views are collected
        // depth-first.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            collect(((ViewGroup) v).getChildAt(i), out);
        }
    }
}
