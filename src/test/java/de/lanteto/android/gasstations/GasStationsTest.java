package de.lanteto.android.gasstations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.lanteto.android.gasstations.detail.GasStationDetailActivity;
import de.lanteto.android.run.AppTestBase;
import de.lanteto.android.webview.WebViewActivity;

import org.junit.Test;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;

public class GasStationsTest extends AppTestBase {

    private static final String LIST = "search_result_list_list_page_layout_standard_list";

    /** The gas station page of the main menu in Köln. */
    private void openGasStations() {
        app.launch();
        app.answerPermission(true);
        app.location(50.9413, 6.9583);
        app.tap("Tankstellen");
    }

    private static long stations(List<String> rows) {
        return rows.stream().filter(r -> r.contains(" Köln | ")).count();
    }

    /**
     * V4: the price tiles show the cheapest price near; a tile lists the stations by the price of a
     * full tank and the way there, ten a page; the toggle sorts them by distance; the map shows them.
     */
    @Test
    public void dieselTileListsByFullTankPagesAndTogglesToDistance() {
        openGasStations();
        assertTrue(app.rows("quicksearch_view_pager_fragment_layout_extended_grid_view").contains("1.57 | 9 | Diesel"));

        app.tap("Diesel");
        assertEquals(GasStationSearchResultActivity.class, app.top().getClass());
        List<String> rows = app.rows(LIST);
        assertEquals("Sortiert nach Preis für eine Tankfüllung", rows.get(0));
        assertEquals("Diesel", rows.get(1));
        assertEquals("Autohof Bonner Straße | Bonner Straße 400 | 50677 Köln | 2,1 km | 1.59 | 9", rows.get(2));
        assertTrue(rows.get(3), rows.get(3).startsWith("Rheintank Rodenkirchen | "));
        assertEquals(10, stations(rows));
        app.scroll(LIST);
        app.scroll(LIST);
        assertEquals(11, stations(app.rows(LIST)));

        app.menu("Sortierung wechseln");
        rows = app.rows(LIST);
        assertEquals("Sortiert nach Entfernung", rows.get(0));
        assertTrue(rows.get(2), rows.get(2).startsWith("Blaue Säule Aachener Straße | "));
        assertTrue(rows.get(3), rows.get(3).startsWith("Rheintank Köln-Deutz | "));

        app.tap("Karte");
        assertTrue(app.screen().contains("marker \"Blaue Säule Aachener Straße\""));
    }

    /** V5: a station's detail: phone, prices with their age, the feedback form, opening hours, payment. */
    @Test
    public void stationDetailShowsPricesHoursPaymentAndTheFeedbackForm() {
        openGasStations();
        app.tap("Diesel");
        app.tap("Autohof Bonner Straße");
        assertEquals(GasStationDetailActivity.class, app.top().getClass());
        List<String> rows = app.rows("detail_list_fragment_list");
        assertTrue(rows.toString(), rows.contains("(0221) 8800104"));
        assertTrue(rows.toString(), rows.contains("Diesel | 1.59 | 9 | Super E10 | 1.71 | 9 | Super E5 | 1.77 | 9 | Erdgas | 1.29 | 9 | Bio Diesel | 1.69 | 9 | "
                + "LKW Diesel | 1.58 | 9"));
        // the day of the station's prices, 45 minutes old in the service's data (the day before, just after midnight)
        String day = LocalDateTime.now().minusMinutes(45).format(DateTimeFormatter.ofPattern("d. MMMM yyyy", Locale.GERMAN));
        assertTrue(rows.toString(), rows.stream().anyMatch(r -> r.startsWith("Stand vom " + day + " ")));
        assertTrue(rows.toString(), rows.contains("Montag | 00:00 - 24:00 | Dienstag | 00:00 - 24:00 | Mittwoch | 00:00 - 24:00 | "
                + "Donnerstag | 00:00 - 24:00 | Freitag | 00:00 - 24:00 | Samstag | 00:00 - 24:00 | Sonntag | 00:00 - 24:00"));
        assertTrue(rows.toString(), rows.contains("24h geöffnet"));
        assertTrue(rows.toString(), rows.containsAll(List.of("Bargeld", "girocard", "Tankkarte", "Visa")));

        app.scroll("detail_list_fragment_list");
        app.tap("Preis falsch? Jetzt melden");
        assertEquals(WebViewActivity.class, app.top().getClass());
        assertTrue(app.top().getIntent().getStringExtra("WebViewActivity.URL_INTENT_PARAM").endsWith("/forms/mtsk.html?station=g104"));
    }

    /** A place given as a town sorts by the price a litre: no distances and no sort toggle. */
    @Test
    public void townSearchSortsByLitrePriceWithoutDistanceToggle() {
        openGasStations();
        app.tap("address_form_toggle_image_button");
        app.type("address_form_city_edittext", "Bonn");
        app.tap("Diesel");
        List<String> rows = app.rows(LIST);
        assertEquals(List.of("Sortiert nach Literpreis", "Diesel", "Blaue Säule Beuel | Hauptstraße 120 | 53227 Bonn | 1.60 | 9",
                "TankPunkt Endenich | Endenicher Straße 110 | 53115 Bonn | 1.62 | 9",
                "Rheintank Bonn-Zentrum | Kaiserstraße 90 | 53113 Bonn | 1.64 | 9"), rows);
        assertFalse(app.menuItems().toString(), app.menuItems().toString().contains("Sortierung wechseln"));
    }
}
