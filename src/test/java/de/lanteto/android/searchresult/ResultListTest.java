/*
 * Tests the search result list end to end: each test runs a query through results(), then reads
 * the list's rows and the loaded entries, taps rows or menu items and checks what the app shows or
 * sends out. The expected names, counts, phone number and texts all come from what the web service
 * answers for these queries.
 */
package de.lanteto.android.searchresult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.lanteto.android.data.searchresult.SearchResultItemEntry;
import de.lanteto.android.missingentry.MissingEntryActivity;
import de.lanteto.android.net.search.InverseQueryConfiguration;
import de.lanteto.android.net.search.QuickSearchQueryConfiguration;
import de.lanteto.android.net.search.TradeQueryConfiguration;
import de.lanteto.android.startup.ServerTime;

import org.junit.Test;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class ResultListTest extends SearchResultTestBase {

    /** R8: a row dials; the list pages to its end, each entry once and by name, and ends with "report missing". */
    @Test
    public void aRowDialsAndTheListPagesToItsEnd() {
        results(new TradeQueryConfiguration(cathedral(), "Restaurant"));
        // Drains the events of opening the list so the next takeEvents holds only what the tap
        // caused.
        app.takeEvents();
        app.tap("Anrufen");
        assertTrue(app.takeEvents().contains("outside intent: android.intent.action.DIAL tel:+49 221 9500009"));
        List<String> rows = app.rows(LIST);
        // The first page holds 20 entries and ends with the "Weitere…" row that loads more.
        assertEquals(20, entries().size());
        assertTrue(rows.get(rows.size() - 1), rows.get(rows.size() - 1).startsWith("Weitere"));

        // After paging to the end there are 21 entries, so the pages add one beyond the first 20.
        scrollToEnd();
        List<String> names = names(entries());
        assertEquals(21, names.size());
        // A set of the same size as the list proves no name came twice across pages.
        assertEquals(21, new HashSet<>(names).size());
        assertEquals("Brauhaus Zum Goldenen Fass", names.get(0));
        // Apart from the first entry, the names must already be in String.compareTo order; copying
        // and sorting them must give the same list.
        List<String> sorted = new ArrayList<>(names.subList(1, names.size()));
        sorted.sort(String::compareTo);
        assertEquals(sorted, names.subList(1, names.size()));
        rows = app.rows(LIST);
        // The "report missing" row appears once the list has reached its end.
        assertTrue(rows.toString(), rows.contains("Eintrag fehlt? Jetzt melden"));
    }

    /** The sort toggle asks again by rating; its pages follow one another up to the end as well. */
    @Test
    public void sortToggleOrdersByRatingThroughAllPages() {
        results(new TradeQueryConfiguration(cathedral(), "Restaurant"));
        app.menu("Sortierung wechseln");
        // The toggle runs the query again, and the list's first row states the new order.
        assertEquals("Sortiert nach Bewertung", app.rows(LIST).get(0));
        scrollToEnd();
        List<SearchResultItemEntry> entries = entries();
        assertEquals(21, new HashSet<>(names(entries)).size());
        // Neighbours are compared from index 1 on, so ratings must never rise down the list; equal
        // ratings pass.
        for (int i = 1; i < entries.size(); i++) {
            assertTrue(names(entries).toString(), entries.get(i - 1).ratingStats.avgScore >= entries.get(i).ratingStats.avgScore);
        }
    }

    /** "Only open" asks with the app's date and time: at night on a Sunday only what never closes stays. */
    @Test
    public void onlyOpenFiltersByTheSentDateAndTime() {
        // next() is strictly after today, so on a Sunday this is the following week's Sunday at
        // 03:30 local time.
        LocalDateTime sundayNight = LocalDate.now().with(TemporalAdjusters.next(DayOfWeek.SUNDAY)).atTime(3, 30);
        long server = sundayNight.atZone(ZoneId.systemDefault()).toEpochSecond();
        // Difference in seconds of the real clock minus that Sunday night, so the app's date and
        // time, which the filter sends, fall on it.
        ServerTime.getInstance().setServerTimeDifference(System.currentTimeMillis() / 1000 - server);
        QuickSearchQueryConfiguration near = new QuickSearchQueryConfiguration(cathedral(), "y3AppInterestAll");
        near.setMaxDistance(1.0);
        results(near);
        // The pharmacy is there before filtering, so its absence afterwards shows the filter took
        // effect.
        assertTrue(names(entries()).contains("Apotheke am Dom"));

        app.menu("Nur geöffnete");
        List<String> open = names(entries());
        assertTrue(open.toString(), open.contains("Hotel Domblick") && open.contains("Taxi Rheinland"));
        assertFalse(open.toString(), open.contains("Apotheke am Dom"));
        for (SearchResultItemEntry e : entries()) {
            // Every entry left must not have closed already.
            assertTrue(e.name.displayName, e.additional.secondsUntilClosing >= 0);
        }
        assertTrue(app.rows(LIST).toString(), app.rows(LIST).stream().anyMatch(r -> r.endsWith(" - nur geöffnete Einträge")));
    }

    /**
     * No hit (422xx) gives the no-results row, and for a trade the "report missing" row, which opens
     * the form with the trade; another error shows the server's text.
     */
    @Test
    public void noResultsAndErrorRows() {
        results(new TradeQueryConfiguration(cathedral(), "Xylophonbauer"));
        // Exactly these two rows: the no-results text for the trade, then the report row.
        assertEquals("[Zu Xylophonbauer in Ihrer Nähe wurden keine Einträge gefunden., Eintrag fehlt? Jetzt melden]",
                app.rows(LIST).toString());
        app.tap("Eintrag fehlt? Jetzt melden");
        assertEquals(MissingEntryActivity.class, app.top().getClass());
        // The form arrives with the trade of the failed search already filled in.
        assertEquals("Xylophonbauer", ((android.widget.TextView) app.find("missingEntryTradeNameTextField")).getText().toString());
        app.back();
        // Two steps back leave the form and then the list before the next query.
        app.back();

        results(new InverseQueryConfiguration("ab"));
        // Too short a number is answered with an error, whose text becomes the only row.
        assertEquals("[Bitte geben Sie eine vollständige Rufnummer ein.]", app.rows(LIST).toString());
    }
}
