package de.lanteto.android.inversmonitor;

import de.lanteto.android.run.AppTestBase;

import org.junit.Test;

public class CallMonitorTest extends AppTestBase {

    @Test
    public void scratch() {
        app.launch();
        app.command("allow");
        app.command("location 50.9413 6.9583");
        app.command("tap Einschalten");
        app.command("allow");
        app.command("back");
        System.out.println(app.screen());
        app.command("stop InversMonitorService");
        System.out.println(app.screen());
        app.command("tap Abbrechen");
        System.out.println(app.screen());
        app.command("menu Einstellungen");
        System.out.println(app.screen());
        app.command("tap settings_fragment_call_monitor_checkbox");
        System.out.println(app.screen());
        app.command("back");
        System.out.println(app.screen());
        app.command("ring 02219500001");
        System.out.println(app.screen());
        app.command("menu Einstellungen");
        app.command("tap settings_fragment_call_monitor_checkbox");
        app.command("back");
        app.command("ring 02219500002");
        System.out.println(app.screen());
    }
}
