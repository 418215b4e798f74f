package de.lanteto.android.run;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import de.lanteto.webservice.HostGeocoder;
import de.lanteto.webservice.WebServiceServer;

/**
 * The app's start for ./run: Robolectric is the host; this starts the launcher activity, then reads
 * one command a line from stdin and after each prints the screen as text and writes target/screen.png.
 * Not a test: surefire does not pick it up by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppDriver.PHONE, shadows = HostGeocoder.class)
public class AppDriver {

    /** A German phone: the platform's date and number texts are German, as on the app's users' devices. */
    static final String PHONE = "de-rDE-w360dp-h640dp-normal-port-xhdpi";

    @Test
    public void run() throws Exception {
        WebServiceServer.startOnce();
        AppHarness harness = new AppHarness();
        File png = new File("target/screen.png");
        harness.createLauncher();
        show(harness, png);
        harness.settle();
        show(harness, png);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            System.out.println("> " + line);
            boolean goOn;
            try {
                if (line.trim().equals("restart")) {
                    // the app's process ends; the launcher starts a new one (files stay)
                    harness.close();
                    org.robolectric.shadows.ShadowToast.reset();
                    AppTestBase.dropSingletons();
                    harness = new AppHarness();
                    harness.createLauncher();
                    show(harness, png);
                    harness.settle();
                    show(harness, png);
                    continue;
                }
                goOn = harness.command(line);
            } catch (Exception e) {
                System.out.println("-- the app threw: " + e);
                e.printStackTrace(System.out);
                goOn = true;
            }
            if (!goOn) {
                break;
            }
            show(harness, png);
        }
    }

    private static void show(AppHarness harness, File png) {
        System.out.print(harness.screen());
        harness.screenshot(png);
        System.out.flush();
    }
}
