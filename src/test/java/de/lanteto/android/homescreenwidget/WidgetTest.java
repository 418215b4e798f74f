package de.lanteto.android.homescreenwidget;

import de.lanteto.android.run.AppTestBase;

import org.junit.Test;

public class WidgetTest extends AppTestBase {

    void c(String cmd) {
        long t = System.currentTimeMillis();
        try { app.command(cmd); } catch (RuntimeException e) { System.out.println("THREW " + e); }
        System.out.println("CMD " + cmd + " took " + (System.currentTimeMillis() - t));
        System.out.println(app.screen());
    }

    @Test
    public void scratch() {
        long t = System.currentTimeMillis();
        app.launch();
        System.out.println("CMD launch took " + (System.currentTimeMillis() - t));
        c("allow");
        c("location 50.9413 6.9583");
        c("widget");
        c("tap homescreen_widget_root");
        c("type homescreen_widget_activity_trade_input Apotheke");
        c("enter homescreen_widget_activity_trade_input");
        c("location 50.9413 6.9583");
    }
}
