/*
 * Tests of the main menu for a returning user. The first test registers a local broadcast receiver
 * before launch, so the two fields count every event-tile answer and keep the cities of each
 * gas-station answer. It then checks the date and place texts and that a pull-down runs both tile
 * queries once more. The second test walks the options menu and reads the intents sent out of the
 * app from the harness's events. JUnit makes a new instance for each test, so the counts start at
 * zero in every test.
 */
package de.lanteto.android.mainmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import de.lanteto.android.app.StartTest;
import de.lanteto.android.app.activities.LantetoActivity;
import de.lanteto.android.data.gasstations.FuelType;
import de.lanteto.android.data.gasstations.GasStation;
import de.lanteto.android.info.InfoActivity;
import de.lanteto.android.metasearch.MetaSearchActivity;
import de.lanteto.android.run.AppTestBase;
import de.lanteto.android.utils.DeviceUtils;
import de.lanteto.android.utils.GenericParcelable;

import org.junit.Test;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class MainMenuTest extends AppTestBase {

    /** Cities of the gas stations each gasStationsMulti answer brought to the tiles. */
    private final List<Set<String>> mGasStationCities = new ArrayList<>();
    /**
     * Number of event-tile answers received since listenForTileAnswers.
     */
    private int mEventTileAnswers;

    /** S4: date, place and search field; the tile queries run for the place, and again when the menu is pulled down. */
    @Test
    public void mainMenuShowsDateAndPlaceAndRefreshesItsTiles() {
        StartTest.returningUser();
        // The receiver must be registered before launch; otherwise the first answers would be
        // missed and both counts would be one short.
        listenForTileAnswers();
        app.launch();
        app.location(50.9413, 6.9583);

        // The expected date is today with the day without a leading zero and the full German month
        // name.
        assertEquals(LocalDate.now().format(DateTimeFormatter.ofPattern("d. MMMM", Locale.GERMAN)),
                text("mainmenu_fragment_layout_current_date_text_view"));
        assertEquals("Köln", text("mainmenu_fragment_layout_current_position_text_view"));
        // The first position gives exactly one answer of each query, and every gas station in it
        // lies in Köln.
        assertEquals(1, mEventTileAnswers);
        assertEquals(1, mGasStationCities.size());
        assertEquals(Set.of("Köln"), mGasStationCities.get(0));

        app.tap("mainmenu_fragment_layout_metasearch_edittext");
        assertEquals(MetaSearchActivity.class, app.top().getClass());
        app.back();

        // a fix of less than a minute ago is taken again
        app.swipe("quicksearch_view_pager_fragment_layout_extended_grid_view", "down");
        assertEquals(2, mEventTileAnswers);
        assertEquals(2, mGasStationCities.size());
        assertEquals("Köln", text("mainmenu_fragment_layout_current_position_text_view"));
    }

    /** S5: the options menu: Info (version, legal links, splash page), Feedback as an e-mail, the switch to the tablet layout. */
    @Test
    public void optionsMenuInfoFeedbackAndLayoutSwitch() {
        StartTest.returningUser();
        app.launch();

        app.menu("Info");
        assertEquals(InfoActivity.class, app.top().getClass());
        // The version text is only checked for its start, so further version digits do not matter.
        assertTrue(text("info_fragment_legal_page_version_textview").startsWith("Version 1.0"));
        app.takeEvents();
        app.tap("Impressum");
        assertTrue(app.takeEvents().get(0).startsWith("outside intent: android.intent.action.VIEW http"));
        app.swipe("info_fragment_viewpager", "left");
        // After one swipe to the left, the pager must stand on its second page, index 1.
        assertEquals(1, ((ViewPager) app.find("info_fragment_viewpager")).getCurrentItem());
        app.tap("Schließen");
        assertEquals(LantetoActivity.class, app.top().getClass());

        app.takeEvents();
        app.menu("Feedback");
        String mail = app.takeEvents().get(0);
        // Feedback goes out as a chooser wrapping a SENDTO mail intent, and the mail carries the
        // app version.
        assertTrue(mail, mail.startsWith("outside intent: android.intent.action.CHOOSER"));
        assertTrue(mail, mail.contains("android.intent.action.SENDTO mailto:feedback%40lanteto.example"));
        assertTrue(mail, mail.contains("Version: 1.0"));

        app.menu("Tablet-Layout");
        app.tap("Ok");
        // After confirming the switch, the tablet layout has no bottom tabs, and the search field
        // is already on the main screen.
        assertTrue(DeviceUtils.useTabletLayout());
        assertNull(((LantetoActivity) app.top()).getBottomTabLayout());
        assertNotNull(app.find("metasearch_fragment_layout_trade_input"));
    }

    private String text(String id) {
        return ((TextView) app.find(id)).getText().toString();
    }

    private void listenForTileAnswers() {
        // One filter carries both actions, so a single receiver handles both answers.
        IntentFilter filter = new IntentFilter("de.lanteto.android.ACTION_GAS_STATIONS_MULTI_QUERY_FINISHED");
        filter.addAction("de.lanteto.android.ACTION_EVENT_TILES_QUERY_FINISHED");
        LocalBroadcastManager.getInstance(app.app).registerReceiver(new BroadcastReceiver() {
            @Override
            @SuppressWarnings("unchecked")
            public void onReceive(Context context, Intent intent) {
                // Event-tile answers are only counted; every other action is read as a gas-station
                // answer.
                if (intent.getAction().endsWith("EVENT_TILES_QUERY_FINISHED")) {
                    mEventTileAnswers++;
                    return;
                }
                // The extra holds a map from fuel type to stations; the cast is unchecked, hence
                // the suppressed warning.
                GenericParcelable<Hashtable<FuelType, ArrayList<GasStation>>> answer =
                        intent.getParcelableExtra("de.lanteto.android.GAS_STATIONS_MULTI_QUERY_RESPONSE_BUNDLE_KEY");
                // The set drops repeats: three Köln stations spread over two fuel types give just
                // {"Köln"}.
                Set<String> cities = new HashSet<>();
                for (List<GasStation> stations : answer.getValue().values()) {
                    for (GasStation station : stations) {
                        cities.add(station.getAddress().city);
                    }
                }
                // One set is added per answer, so the list's size is the number of gas-station
                // answers.
                mGasStationCities.add(cities);
            }
        }, filter);
    }
}
