package de.lanteto.android.updatechecker;

import de.lanteto.android.run.AppTestBase;

import org.junit.Test;

public class UpdateCheckTest extends AppTestBase {

    void c(String cmd) {
        long t = System.currentTimeMillis();
        try { app.command(cmd); } catch (RuntimeException e) { System.out.println("THREW " + e); }
        System.out.println("CMD " + cmd + " took " + (System.currentTimeMillis() - t));
        System.out.println(app.screen());
    }

    @Test
    public void scratch() {
        System.setProperty("webservice.storeVersion", "1.1");
        app.launch();
        c("allow");
        c("tap Nein, danke");
        c("back");
        c("tap Nicht mehr anzeigen");
        c("tap Abbrechen");
        c("start LantetoActivity");
        c("screen");
        System.clearProperty("webservice.storeVersion");
    }
}
