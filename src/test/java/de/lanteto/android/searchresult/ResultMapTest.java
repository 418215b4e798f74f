/*
 * Tests the result map against the result list: markers are counted from the screen's text,
 * drawing an area starts a new search restricted to it, and the list rows are checked to show
 * their own entry's distance after location updates. All expectations use the Restaurant search
 * around the cathedral and the coordinates 50.9413, 6.9583.
 */
package de.lanteto.android.searchresult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.location.Location;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import de.lanteto.android.R;
import de.lanteto.android.data.searchresult.SearchResultItemEntry;
import de.lanteto.android.detail.DetailActivity;
import de.lanteto.android.net.search.TradeQueryConfiguration;

import org.junit.Test;

import java.util.List;

public class ResultMapTest extends SearchResultTestBase {

    private int markers() {
        // n occurrences of `marker "` split the screen text into n+1 pieces, e.g. two markers give
        // three pieces and a count of 2.
        return app.screen().split("marker \"").length - 1;
    }

    /** Each entry row on screen shows its own entry's distance from the cathedral. */
    private void assertRowsShowTheirOwnDistances() {
        ListView list = (ListView) app.find(LIST);
        int checked = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            // Child i shows the adapter position first visible + i, since only the rows on screen
            // have views.
            Object item = list.getItemAtPosition(list.getFirstVisiblePosition() + i);
            if (item instanceof EntrySearchResultListItem) {
                SearchResultItemEntry e = ((EntrySearchResultListItem) item).getSearchResultItemEntry();
                TextView distance = list.getChildAt(i).findViewById(R.id.result_list_item_entry_distance);
                String[] shown = distance.getText().toString().replace(',', '.').split(" ");
                // The shown text is turned into metres: "1,2 km" becomes 1200, "850 m" becomes
                // 850.
                double metres = Double.parseDouble(shown[0]) * (shown[1].equals("km") ? 1000 : 1);
                float[] real = new float[1];
                Location.distanceBetween(50.9413, 6.9583, e.getLatitude(), e.getLongitude(), real);
                // The tolerance grows with distance: 60 m plus 5 %, so 110 m at a real 1000 m.
                assertEquals(e.name.displayName, real[0], metres, 60 + real[0] * 0.05);
                checked++;
            }
        }
        // At least two entry rows must have been compared, so an empty or header-only list does
        // not pass.
        assertTrue(checked > 1);
    }

    /** R9: the map shows a marker for each result, the list hides them again; a marker's window leads to the entry. */
    @Test
    public void mapMarkersLeadToTheDetail() {
        results(new TradeQueryConfiguration(cathedral(), "Restaurant"));
        app.tap("Karte");
        // One marker per loaded entry.
        assertEquals(entries().size(), markers());
        app.tap("search_result_map_fragment_floating_map_button");
        assertEquals(0, markers());
        app.tap("Karte");
        // The first tap on the marker opens its info window with the address; the second tap on
        // the window opens the entry.
        app.tap("Restaurant Rheinblick");
        assertTrue(app.screen().contains("map_callout_address_text_view AppCompatTextView \"Deutzer Freiheit 70, 50679 Köln\""));
        app.tap("Restaurant Rheinblick");
        assertEquals(DetailActivity.class, app.top().getClass());
        assertTrue(app.rows("detail_list_fragment_list").contains("Restaurant Rheinblick"));
    }

    /** A free-hand area on the map searches again inside it: only entries within it, at most 30. */
    @Test
    public void drawnAreaSearchesInsideIt() {
        results(new TradeQueryConfiguration(cathedral(), "Restaurant"));
        app.tap("Karte");
        app.tap("search_result_map_fragment_floating_draw_polygon_button");
        // The drag closes on its start point, drawing a 100 by 100 square in the layer's pixels.
        app.drag("search_result_map_fragment_layout_polygon_layer", "60,140 160,140 160,240 60,240 60,140");
        // The polygon's bounding box is taken from the new query's configuration; every point
        // inside the polygon lies inside this box, so the check below holds for it.
        List<LatLng> area = viewModel().getSearchQueryConfiguration().getPolygone();
        // Start values lie beyond every possible coordinate so the first point replaces them.
        double south = 90, north = -90, west = 180, east = -180;
        for (LatLng p : area) {
            south = Math.min(south, p.latitude);
            north = Math.max(north, p.latitude);
            west = Math.min(west, p.longitude);
            east = Math.max(east, p.longitude);
        }
        List<SearchResultItemEntry> inside = entries();
        assertTrue(names(inside).toString(), inside.size() > 3 && inside.size() <= 30);
        for (SearchResultItemEntry e : inside) {
            assertTrue(e.name.displayName, e.getLatitude() >= south && e.getLatitude() <= north
                    && e.getLongitude() >= west && e.getLongitude() <= east);
        }
        // An entry of the first results that lies outside the drawn area must be gone.
        assertFalse(names(inside).contains("Ristorante Toscana"));
        assertEquals(inside.size(), markers());

        // back on the list, the rows of the earlier results no longer write into it
        app.tap("search_result_map_fragment_floating_map_button");
        // Two location fixes in a row: each rewrites the distances, and after either one a row
        // must show its own entry's distance, not a value left by the earlier results.
        app.location(50.9413, 6.9583);
        assertRowsShowTheirOwnDistances();
        app.location(50.9413, 6.9583);
        assertRowsShowTheirOwnDistances();
    }
}
