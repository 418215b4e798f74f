/*
 * Tests of the call monitor. Each test first switches the monitor on, either through the start-up
 * opt-in or by setting the "callMonitor" preference and starting InversMonitorService directly. It
 * then reports phone states and checks what follows through Robolectric shadows. lastToast reads
 * the newest toast's text, notifications counts posted notifications, and running looks for the
 * service among the harness's services. phoneState sends the broadcast itself and idles only the
 * main looper, so ringing and hangup can both arrive before any lookup work has run.
 */
package de.lanteto.android.inversmonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import de.lanteto.android.R;
import de.lanteto.android.detail.DetailActivity;
import de.lanteto.android.run.AppTestBase;
import de.lanteto.android.settings.SettingsActivity;
import de.lanteto.android.utils.Preferences;

import org.junit.Test;

import java.util.List;

public class CallMonitorTest extends AppTestBase {

    /** Y1: switched on in the start-up opt-in, a ringing unknown number is looked up; the notification's actions work. */
    @Test
    public void unknownCallerIsLookedUpAndItsNotificationActsOnTheEntry() {
        app.launch();
        app.answerPermission(true);
        // "Einschalten" accepts the call monitor in the opt-in; a second permission request
        // follows it, and running() then shows that this choice started the service.
        app.tap("Einschalten");
        app.answerPermission(true);
        assertTrue(running());

        app.back();
        app.tap("Abbrechen");

        app.command("ring 02219500001");
        // The looked-up name must be in the newest toast, and the call must post exactly one
        // notification.
        assertTrue(lastToast().contains("Apotheke am Dom"));
        assertEquals(1, notifications());

        // This call empties the recorded events, so the next takeEvents holds only what the
        // "Anrufen" tap sent out of the app.
        app.takeEvents();
        app.tap("Anrufen");
        assertTrue(app.takeEvents().contains("outside intent: android.intent.action.DIAL tel:02219500001"));
        app.tap("Einstellungen");
        assertEquals(SettingsActivity.class, app.top().getClass());
        app.back();
        app.tap("Info");
        assertEquals(DetailActivity.class, app.top().getClass());
        assertTrue(app.find("Apotheke am Dom") != null);

        app.command("hangup");
        // The toast count is taken right after hangup and checked again after 1.5 s of real time;
        // a message still being shown after the call would raise it.
        int toasts = shadowOf(app.app).getShownToasts().size();
        sleep(1500);
        assertEquals("the toast is not shown again after the call", toasts, shadowOf(app.app).getShownToasts().size());
    }

    /** The service's receiver: withheld and unlisted numbers, and a switched-off monitor. */
    @Test
    public void withheldUnlistedAndSwitchedOff() {
        startMonitor();
        // A ring without a number stands for a withheld caller, and its toast must be exactly the
        // suppressed-number string.
        app.command("ring");
        assertEquals(app.app.getString(R.string.reverse_monitor_number_suppressed), lastToast());
        app.command("hangup");

        app.command("ring 0221 1234567");
        assertTrue(lastToast().endsWith(app.app.getString(R.string.reverse_monitor_no_result)));
        app.command("hangup");
        // Neither the withheld nor the unlisted call may post a notification.
        assertEquals(0, notifications());

        // The preference is turned off while the service was started; a later ring must add no
        // toast at all.
        Preferences.getInstance().setBoolean("callMonitor", false);
        int toasts = shadowOf(app.app).getShownToasts().size();
        app.command("ring 02219500002");
        assertEquals(toasts, shadowOf(app.app).getShownToasts().size());
    }

    /** A call whose ringing is reported twice shows its message no more once it ends. */
    @Test
    public void callRungTwiceStopsItsMessageAtTheEnd() {
        startMonitor();
        // The same number is reported ringing twice before one hangup; the wait below checks that
        // this single hangup still stops the message.
        app.command("ring 02219500001");
        app.command("ring 02219500001");
        app.command("hangup");
        int toasts = shadowOf(app.app).getShownToasts().size();
        sleep(1500);
        assertEquals(toasts, shadowOf(app.app).getShownToasts().size());
    }

    /** A call that ends before the lookup answers gets no late message or notification. */
    @Test
    public void hangupCancelsTheLookup() {
        startMonitor();
        // phoneState is used here instead of app.command, so the idle state follows the ringing
        // before the lookup can answer; only settle lets that answer arrive, and it must then be
        // dropped.
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "02219500002");
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        app.settle();
        assertFalse(lastToast().contains("Rhein-Apotheke"));
        assertEquals(0, notifications());
    }

    /** Stopped while switched on, the service is started again (START_INVERS_MONITOR); switched off, not. */
    @Test
    public void stoppedServiceRestartsWhileSwitchedOn() {
        startMonitor();
        // With the preference on, a stopped service must be running again after settle; with it
        // off, it stays stopped.
        app.stopService(InversMonitorService.class.getName());
        app.settle();
        assertTrue(running());

        Preferences.getInstance().setBoolean("callMonitor", false);
        app.stopService(InversMonitorService.class.getName());
        app.settle();
        assertFalse(running());
    }

    private void startMonitor() {
        // The preference is set before the start, so the service sees the monitor as switched on
        // without going through the opt-in screens.
        Preferences.getInstance().setBoolean("callMonitor", true);
        app.app.startService(new Intent(app.app, InversMonitorService.class));
        app.settle();
        assertTrue(running());
    }

    /** The phone-state broadcast without letting the app's threads run on. */
    private void phoneState(String state, String number) {
        Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state);
        // The number extra is only added when given, as for the idle state.
        if (number != null) {
            intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        }
        app.app.sendBroadcast(intent);
        // Idling only the main looper runs the broadcast's receiver but leaves work on other
        // threads pending, unlike app.settle.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean running() {
        return app.services().stream().anyMatch(s -> s instanceof InversMonitorService);
    }

    private String lastToast() {
        List<android.widget.Toast> toasts = shadowOf(app.app).getShownToasts();
        // With no toast shown, "" is returned, so contains and endsWith checks simply fail and
        // hangupCancelsTheLookup passes.
        if (toasts.isEmpty()) {
            return "";
        }
        TextView message = toasts.get(toasts.size() - 1).getView().findViewById(R.id.message);
        return message.getText().toString();
    }

    private int notifications() {
        return shadowOf((NotificationManager) app.app.getSystemService(Context.NOTIFICATION_SERVICE)).size();
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // The interrupt flag is set again so the interruption is not lost.
            Thread.currentThread().interrupt();
        }
    }
}
