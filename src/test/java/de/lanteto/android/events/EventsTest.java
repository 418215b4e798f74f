/*
 * Checks the events pages in two ways. UI flows start the main menu at a given location, open a
 * tile, and check the venue list with its paging and map, a film's detail, and the fallback result
 * list. Direct checks feed small JSON venues to EventsResponseParser and check the date, schedule
 * and genre texts built by the list item classes. At the Köln coordinates the party tile has
 * events; at the München ones it has none and falls back to a place search.
 */
package de.lanteto.android.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.lanteto.android.data.events.EventItem;
import de.lanteto.android.data.events.EventItemAbstract;
import de.lanteto.android.data.events.EventItemMovie;
import de.lanteto.android.data.events.EventLocationItem;
import de.lanteto.android.events.detail.EventDetailActivity;
import de.lanteto.android.net.events.EventsResponseParser;
import de.lanteto.android.run.AppTestBase;
import de.lanteto.android.searchresult.EntrySearchResultActivity;

import org.json.JSONObject;
import org.junit.Test;

import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.List;
import java.util.Locale;

public class EventsTest extends AppTestBase {

    /**
     * The same list id serves the event list and the fallback result list.
     */
    private static final String LIST = "search_result_list_list_page_layout_standard_list";

    /** The main menu at a place, then the events page and one of its tiles. */
    private void openTile(double latitude, double longitude, String tile) {
        // The permission is answered before the location is set and before any tile is tapped.
        app.launch();
        app.answerPermission(true);
        app.location(latitude, longitude);
        app.tap("Veranstaltungen");
        app.tap(tile);
    }

    /**
     * Counts rows ending with the suffix. With " in Köln" it counts venue header rows such as
     * "Saal am Heumarkt in Köln".
     */
    private static long count(List<String> rows, String suffix) {
        return rows.stream().filter(r -> r.endsWith(suffix)).count();
    }

    /** V1: a tile lists the venues near with their events, a page at a time, and shows them on the map. */
    @Test
    public void partyTileListsVenuesByPageAndOnTheMap() {
        openTile(50.9413, 6.9583, "Partys");
        assertEquals(EventListActivity.class, app.top().getClass());
        List<String> rows = app.rows(LIST);
        assertEquals("Saal am Heumarkt in Köln", rows.get(0));
        assertTrue(rows.get(1), rows.get(1).startsWith("Winterball | "));
        // The first page holds five venues, and the loading row is last while more pages remain.
        assertEquals(5, count(rows, " in Köln"));
        assertEquals("Weitere Einträge werden geladen …", rows.get(rows.size() - 1));

        // Two scrolls reach the end and load the next page: six venues, with an event as the last
        // row.
        app.scroll(LIST);
        app.scroll(LIST);
        rows = app.rows(LIST);
        assertEquals(6, count(rows, " in Köln"));
        assertTrue(rows.get(rows.size() - 1), rows.get(rows.size() - 1).startsWith("Soul-Abend | "));

        app.tap("Karte");
        // Splitting on `marker "` gives one more piece than there are markers. Seven pieces
        // therefore mean six markers, one per venue.
        assertEquals(6, app.screen().split("marker \"").length - 1);
    }

    /** V2: a film's detail: its show days, rows of the film and the venue, and a recommended entry near. */
    @Test
    public void filmDetailShowsItsRowsAndAMediaEntryNear() {
        openTile(50.9413, 6.9583, "Kino");
        app.tap("Die Rheinpiraten");
        assertEquals(EventDetailActivity.class, app.top().getClass());
        List<String> rows = app.rows("detail_list_fragment_list");
        // Show days are computed from today, so the expected text holds on any run date.
        LocalDate today = LocalDate.now();
        // Each day is followed by a blank line and its comma-joined times; days are separated by
        // another blank line.
        assertTrue(rows.toString(), rows.contains("Die Rheinpiraten | Familie, Abenteuer | " + day(today) + "\n\n16:00\n\n"
                + day(today.plusDays(1)) + "\n\n16:00\n\n" + day(today.plusDays(6)) + "\n\n11:00, 16:00"));
        assertTrue(rows.toString(), rows.contains("Programmkino Südstadt | Severinstraße 200\n50678 Köln"));
        assertTrue(rows.toString(), rows.contains("Länge | 88 Minuten"));
        assertTrue(rows.toString(), rows.contains("Regie | Julia Sandner"));
        // The second-to-last row is expected to be the recommended entry near the cinema.
        assertTrue(rows.toString(), rows.get(rows.size() - 2).startsWith("Programmkino Südstadt | 50678 Köln"));
    }

    /**
     * Builds the same German date text the app shows, for example 2026-03-05 gives "Donnerstag, 5.
     * März".
     */
    private static String day(LocalDate date) {
        return date.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.GERMAN) + ", " + date.getDayOfMonth() + ". "
                + date.getMonth().getDisplayName(TextStyle.FULL, Locale.GERMAN);
    }

    /** V3: where a tile has no events near, its fallback search lists fitting places in an ordinary result list. */
    @Test
    public void tileWithoutEventsListsPlacesOfItsTrade() {
        openTile(48.1374, 11.5755, "Partys");
        assertEquals(EntrySearchResultActivity.class, app.top().getClass());
        List<String> rows = app.rows(LIST);
        assertEquals("Zurzeit gibt es hier keine Veranstaltungen dieser Art. Passende Orte in Ihrer Nähe:", rows.get(0));
        assertTrue(rows.toString(), rows.stream().anyMatch(r -> r.startsWith("Club Isarperle | 80331 München")));
    }

    /**
     * Wraps an events JSON array in a minimal venue object (id "v", pid 0, name "Saal") and parses
     * it with a parser for the given type.
     */
    private static EventLocationItem venue(EventItemAbstract.EventType type, String events) throws Exception {
        return new EventsResponseParser(type).createEventLocation(
                new JSONObject("{\"id\":\"v\",\"pid\":0,\"location\":{\"name\":\"Saal\",\"events\":" + events + "}}"));
    }

    /**
     * Dates read "Wochentag, Tag. Monat"; a film's days follow one another after a blank line; an
     * event's day shows its times (an equal end once), a span of days its range with schedule and
     * admission, cut off after four lines; its categories make its genre.
     */
    @Test
    public void scheduleDateAndGenreTexts() throws Exception {
        EventsResponseParser parser = new EventsResponseParser(EventItemAbstract.EventType.MOVIES);
        assertEquals("Donnerstag, 5. März", parser.dateToDisplayDate("2026-03-05"));
        // A date that is not in yyyy-MM-dd form yields null instead of throwing.
        assertNull(parser.dateToDisplayDate("5.3.2026"));

        EventLocationItem cinema = venue(EventItemAbstract.EventType.MOVIES, "[{\"name\":\"Film\",\"durationDates\":["
                + "{\"from\":\"2026-03-05\",\"durationTimes\":[{\"from\":\"14:00\"},{\"from\":\"17:30\"}]},"
                + "{\"from\":\"2026-03-06\",\"durationTimes\":[{\"from\":\"20:00\"}]}]}]");
        EventItemMovie film = (EventItemMovie) cinema.getEvents().get(0);
        // Trace: 5 March has 14:00 and 17:30, joined by ", "; 6 March follows after a blank line
        // with 20:00.
        assertEquals("Donnerstag, 5. März\n\n14:00, 17:30\n\nFreitag, 6. März\n\n20:00",
                new EventListItemMovie(film, cinema).getDuration(film));

        EventLocationItem hall = venue(EventItemAbstract.EventType.EXHIBITION, "["
                + "{\"name\":\"Abend\",\"durationDates\":[{\"from\":\"2026-03-05\",\"until\":\"2026-03-05\",\"durationTimes\":["
                + "{\"from\":\"19:00\",\"until\":\"21:00\"},{\"from\":\"22:00\",\"until\":\"22:00\"}]}]},"
                + "{\"name\":\"Schau\",\"categories\":[{\"name\":\"Fotografie\"},{\"name\":\"Malerei\"}],\"durationDates\":[{\"from\":\"2026-03-05\",\"until\":\"2026-03-29\",\"durationTimes\":["
                + "{\"schedule\":\"Di–So\",\"scheduleNote\":\"10 bis 18 Uhr\",\"admission\":\"Eintritt 8 €\"}]}]}]");
        EventItem evening = (EventItem) hall.getEvents().get(0);
        // Trace: 19:00 to 21:00 shows as a range. 22:00 to 22:00 has an equal end, so it shows
        // once. The text ends with " ...".
        assertEquals("Donnerstag, 5. März\n19:00 - 21:00\n22:00\n ...", new EventListItemEvent(evening, hall).getDuration(evening));
        EventItem show = (EventItem) hall.getEvents().get(1);
        // The from and until dates differ, so the range is shown, then schedule, note and
        // admission on their own lines, ending with " ...".
        assertEquals("Donnerstag, 5. März - Sonntag, 29. März\nDi–So\n10 bis 18 Uhr\nEintritt 8 € ...",
                new EventListItemEvent(show, hall).getDuration(show));
        // The genre joins the category names in order with ", ".
        assertEquals("Fotografie, Malerei", show.getGenre());
    }
}
