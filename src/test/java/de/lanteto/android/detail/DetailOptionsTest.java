/*
 * Checks the options bar of an entry's detail against values computed with Location. The test
 * opens the entry through a trade search in a town, then sets the phone's position and heading and
 * waits. It compares the distance text, the compass rotation and the open state.
 */
package de.lanteto.android.detail;

import static org.junit.Assert.assertEquals;

import android.location.Location;
import android.widget.TextView;

import de.lanteto.android.R;
import de.lanteto.android.run.AppTestBase;

import org.junit.Test;

public class DetailOptionsTest extends AppTestBase {

    /**
     * D15: the options bar of an entry open day and night: the way there from the phone's position,
     * the compass needle turned from the phone's heading towards the entry, and "offen".
     */
    @Test
    public void distanceCompassAndOpenState() {
        app.launch();
        app.answerPermission(true);
        app.tap("mainmenu_fragment_layout_metasearch_edittext");
        app.type("metasearch_fragment_layout_trade_input", "Taxi");
        app.tap("address_form_toggle_image_button");
        app.type("address_form_city_edittext", "Köln");
        app.tap("Suchen");
        app.tap("Taxi Rheinland");
        // Position and heading are set only after the detail is open, and the wait that follows
        // lets the options bar take them up.
        app.location(50.9300, 6.9500);
        app.heading(300);
        app.waitFor(3000);

        Location phone = new Location("gps");
        phone.setLatitude(50.9300);
        phone.setLongitude(6.9500);
        Location taxi = new Location("entry");
        taxi.setLatitude(50.94138);
        taxi.setLongitude(6.95816);
        assertEquals(String.format("%.1f km", phone.distanceTo(taxi) / 1000f), text(R.id.detail_options_view_fragment_gps_textview));
        // bearingTo gives -180 to 180 degrees, so 360 is added before the modulo to keep the turn
        // in [0, 360). For example, a bearing of 25 and a heading of 300 give (25 + 360 - 300) %
        // 360 = 85.
        float turn = (phone.bearingTo(taxi) + 360 - 300) % 360;
        assertEquals(turn, app.top().findViewById(R.id.detail_options_view_fragment_gps_compass).getRotation(), 1f);
        assertEquals("offen", text(R.id.detail_options_view_fragment_open_state_textview));
    }

    private String text(int id) {
        return ((TextView) app.top().findViewById(id)).getText().toString();
    }
}
