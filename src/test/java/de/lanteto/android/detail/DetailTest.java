package de.lanteto.android.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import de.lanteto.android.R;
import de.lanteto.android.data.searchresult.SearchResultItemEntry;
import de.lanteto.android.database.DatabaseManager;
import de.lanteto.android.detail.row.DetailFacebookRow;
import de.lanteto.android.detail.row.DetailOpeningHoursRow;
import de.lanteto.android.detail.row.DetailSaveRouteRateRow;
import de.lanteto.android.detail.row.DetailVerticalBannerRow;
import de.lanteto.android.detail.row.gallery.DetailGalleryRow;
import de.lanteto.android.net.roa.ROAManager;
import de.lanteto.android.net.roa.ROAQuery;
import de.lanteto.android.net.roa.ROAQueryConfiguration;
import de.lanteto.android.searchresult.EntrySearchResultActivity;
import de.lanteto.android.utils.DeviceUtils;
import de.lanteto.android.utils.Preferences;

public class DetailTest extends DetailTestBase {

    /** D1: a result row opens the detail with the entry's rows and CDN pictures, adds it to the history and tracks it. */
    @Test
    public void detailShowsTheEntry() {
        int before = roaCount("100009");
        openDetail("Brauhaus", "Köln", "Brauhaus Zum Goldenen Fass");

        assertEquals(DetailActivity.class, app.top().getClass());
        List<String> texts = rowTexts();
        for (String shown : new String[] {"Exklusiv-Eintrag", "Brauhaus Zum Goldenen Fass", "Frisch gezapft seit 1898",
                "Am Hof 12", "50667 Köln", "Tisch reservieren", "(0221) 9500009", "Nachricht schreiben",
                "https://www.brauhaus-zum-goldenen-fass.example", "Facebook", "Öffnungszeiten", "Montag", "Kontakt",
                "(0221) 95000099", "Weitere Informationen", "Feiern im Gewölbekeller", "Speisekarte", "Visa"}) {
            assertTrue(shown + " in " + texts, texts.contains(shown));
        }
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.startsWith("Über uns")));
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.matches("\\d+ Bewertungen \\*")));

        scrollTo(DetailGalleryRow.class);
        ImageView picture = (ImageView) app.find("detailGalleryRowImageFragmentImage");
        assertTrue(picture.getDrawable() instanceof BitmapDrawable);
        assertTrue(((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() > 0);

        boolean inHistory = false;
        for (SearchResultItemEntry e : DatabaseManager.getInstance().getEntriesFromHistory(10)) {
            inHistory |= "100009".equals(e.getEntryId());
        }
        assertTrue(inHistory);
        // the detail's trefferDetail and this probe
        assertEquals(before + 2, roaCount("100009"));
    }

    /** D2: the phone row opens the dialer with the number. */
    @Test
    public void phoneRowDials() {
        openDetail("Brauhaus", "Köln", "Brauhaus Zum Goldenen Fass");
        app.takeEvents();

        app.tap("(0221) 9500009");

        assertTrue(app.takeEvents().contains("outside intent: android.intent.action.DIAL tel:+49 221 9500009"));
    }

    /** D3: Route hands the entry's position to a maps app; the map button opens the map with the entry's marker. */
    @Test
    public void routeAndMap() {
        openDetail("Brauhaus", "Köln", "Brauhaus Zum Goldenen Fass");
        scrollTo(DetailSaveRouteRateRow.class);
        app.takeEvents();

        app.tap("Route");
        assertTrue(app.takeEvents().contains("outside intent: android.intent.action.VIEW http://maps.google.com/maps?daddr=50.93962,6.95944"));

        app.tap("Karte");
        assertEquals(View.INVISIBLE, detailList().getVisibility());
        GoogleMap map = ReflectionHelpers.getField(((DetailActivity) app.top()).getDetailMapFragment(), "mResultMap");
        assertEquals(1, map.getMarkers().size());
        Marker marker = map.getMarkers().get(0);
        assertEquals(50.93962, marker.getPosition().latitude, 1e-6);
        assertEquals(6.95944, marker.getPosition().longitude, 1e-6);
        app.tap("Karte");
        assertEquals(View.VISIBLE, detailList().getVisibility());
    }

    /** D4: the website and the social link open in the browser. */
    @Test
    public void webLinksOpenTheBrowser() {
        openDetail("Brauhaus", "Köln", "Brauhaus Zum Goldenen Fass");
        app.takeEvents();

        app.tap("https://www.brauhaus-zum-goldenen-fass.example");
        scrollTo(DetailFacebookRow.class);
        app.tap("Facebook");

        List<String> events = app.takeEvents();
        assertTrue(events.toString(), events.contains("outside intent: android.intent.action.VIEW https://www.brauhaus-zum-goldenen-fass.example"));
        assertTrue(events.toString(), events.contains("outside intent: android.intent.action.VIEW https://social.example/goldenesfass"));
    }

    /** Opening hours: structured (a day's second range without the day), columns with their info, flat lines. */
    @Test
    public void openingHoursRendering() {
        openDetail("Brauhaus", "Köln", "Brauhaus Zum Goldenen Fass");
        List<String> lines = openingHoursLines();
        assertEquals("Montag|11:30 - 14:30", lines.get(0));
        assertEquals("|17:30 - 23:00", lines.get(1));
        assertEquals("Sonntag|12:00 - 23:00", lines.get(lines.size() - 1));

        searchAgain("Zahnarzt", "Zahnarztpraxis Dr. Jonas Sommer");
        assertEquals(List.of("Mo, Di, Do|08:00–12:00 und 14:00–18:00", "Mi, Fr|08:00–12:00",
                "info|Termine nach Vereinbarung, Notfälle sofort"), openingHoursLines());

        searchAgain("Kurier", "Kurierdienst Eilbote");
        assertEquals(List.of("Rund um die Uhr erreichbar", "Auch an Sonn- und Feiertagen"), openingHoursLines());
    }

    /** Phone numbers: the phone first (the call row), then mobile and fax; footnotes count after the ratings' one. */
    @Test
    public void phoneNumberOrdering() {
        openDetail("Kurier", "Köln", "Kurierdienst Eilbote");

        List<String> texts = rowTexts();
        int primary = texts.indexOf("(02203) 880012 **");
        int mobile = texts.indexOf("(0171) 5550123 ***");
        int fax = texts.indexOf("(02203) 8800129");
        assertTrue(texts.toString(), primary >= 0 && primary < texts.indexOf("Kontakt") && texts.indexOf("Kontakt") < mobile && mobile < fax);
        assertTrue(texts.toString(), texts.indexOf("**   Festnetz, Ortstarif.") < texts.indexOf("***   Mobilfunk, Kosten je nach Tarif."));
        assertTrue(texts.toString(), texts.contains("*    Bewertungen stammen von Nutzern und Partnerportalen."));
    }

    /** D1: a firm's entry of a trade with a vertical shows the vertical's banner at the end of its rows. */
    @Test
    public void verticalBanner() {
        openDetail("Umzug", "Köln", "Umzüge Kranich");
        scrollTo(DetailVerticalBannerRow.class);

        ImageView banner = (ImageView) app.find("detail_view_vertical_banner_row_banner_image_view");
        assertTrue(banner.getDrawable() instanceof BitmapDrawable);
    }

    /** D1 on a tablet: the second tap on a result row shows the detail in the result screen's pane. */
    @Test
    public void tabletPane() {
        Preferences.getInstance().setInt("layout", DeviceUtils.LAYOUT_TO_USE_TABLET);
        openDetail("Kurier", "Köln", "Kurierdienst Eilbote");
        app.tap("Kurierdienst Eilbote");

        assertEquals(EntrySearchResultActivity.class, app.top().getClass());
        assertTrue(rowTexts().contains("(02203) 880012 **"));
    }

    /** The lines of the opening hours row, "day|times", and "info|text" for its info. */
    private List<String> openingHoursLines() {
        scrollTo(DetailOpeningHoursRow.class);
        ViewGroup container = (ViewGroup) app.find("detail_view_opening_hours_container");
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            TextView day = container.getChildAt(i).findViewById(R.id.detail_view_opening_hours_line_day);
            TextView times = container.getChildAt(i).findViewById(R.id.detail_view_opening_hours_line_times);
            lines.add(day.getText() + (times.getVisibility() == View.VISIBLE ? "|" + times.getText() : ""));
        }
        TextView info = (TextView) ((View) container.getParent()).findViewById(R.id.detail_view_opening_hours_info);
        if (info.getVisibility() == View.VISIBLE) {
            lines.add("info|" + info.getText());
        }
        return lines;
    }

    /** The web service's count of trefferDetail actions for the entry, asked with one more of them. */
    private int roaCount(String entryId) {
        AtomicInteger count = new AtomicInteger(-1);
        new ROAQuery(new ROAQueryConfiguration(ROAManager.ROAAction.ROA_ACTION_DETAIL_INFO, entryId)) {
            @Override
            protected void onQuerySuccess(JSONObject result) {
                count.set(result.optJSONObject("success").optInt("count"));
            }
        }.start();
        app.settle();
        assertTrue(count.get() >= 0);
        return count.get();
    }
}
