package de.lanteto.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import de.lanteto.android.app.activities.LantetoActivity;
import de.lanteto.android.mainmenu.MainMenuFragment;
import de.lanteto.android.run.AppTestBase;

import org.junit.Test;

public class StartTest extends AppTestBase {

    /** S1: the launcher's StartActivity runs the start-up work and opens LantetoActivity with the main menu. */
    @Test
    public void launcherOpensMainMenu() {
        app.launch();
        assertEquals(LantetoActivity.class, app.top().getClass());
        boolean mainMenu = false;
        for (Fragment f : ((FragmentActivity) app.top()).getSupportFragmentManager().getFragments()) {
            mainMenu |= f instanceof MainMenuFragment || hasMainMenu(f);
        }
        assertTrue(mainMenu);
    }

    private static boolean hasMainMenu(Fragment f) {
        for (Fragment c : f.getChildFragmentManager().getFragments()) {
            if (c instanceof MainMenuFragment || hasMainMenu(c)) {
                return true;
            }
        }
        return false;
    }
}
