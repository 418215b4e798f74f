package de.lanteto.android.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import de.lanteto.android.data.searchresult.SearchResultItemEntry;
import de.lanteto.android.database.DatabaseManager;
import de.lanteto.android.detail.row.DetailFacebookRow;
import de.lanteto.android.detail.row.DetailSaveRouteRateRow;
import de.lanteto.android.detail.row.gallery.DetailGalleryRow;
import de.lanteto.android.net.roa.ROAManager;
import de.lanteto.android.net.roa.ROAQuery;
import de.lanteto.android.net.roa.ROAQueryConfiguration;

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
        dialerApp();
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

    /** A device's phone app, which takes tel: numbers. */
    private void dialerApp() {
        ComponentName dialer = new ComponentName("com.android.dialer", "com.android.dialer.DialtactsActivity");
        IntentFilter dial = new IntentFilter(Intent.ACTION_DIAL);
        dial.addCategory(Intent.CATEGORY_DEFAULT);
        dial.addDataScheme("tel");
        shadowOf(app.app.getPackageManager()).addActivityIfNotPresent(dialer);
        shadowOf(app.app.getPackageManager()).addIntentFilterForActivity(dialer, dial);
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
        assertNotNull(count);
        assertFalse(count.get() < 0);
        return count.get();
    }
}
