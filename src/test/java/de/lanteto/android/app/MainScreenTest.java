package de.lanteto.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;

import de.lanteto.android.app.activities.LantetoActivity;
import de.lanteto.android.run.AppTestBase;

import org.junit.Test;
import org.robolectric.annotation.Config;

public class MainScreenTest extends AppTestBase {

    /** S2: on a phone the bottom tabs page between the search and the add-entry page. */
    @Test
    public void bottomTabsPageBetweenSearchAndAddEntry() {
        StartTest.returningUser();
        app.launch();
        ViewPager pager = (ViewPager) app.find("lanteto_activity_layout_view_pager");
        assertEquals(2, pager.getAdapter().getCount());

        app.tap("Eintrag hinzufügen");
        assertEquals(1, pager.getCurrentItem());
        assertNull(app.find("mainmenu_fragment_layout_metasearch_edittext"));

        app.tap("Suche");
        assertEquals(0, pager.getCurrentItem());
        assertNotNull(app.find("mainmenu_fragment_layout_metasearch_edittext"));
    }

    /** S2: a tablet shows one page: the main menu under the search form, its tabs in the toolbar, no bottom tabs. */
    @Test
    @Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
    public void tabletShowsOnePage() {
        StartTest.returningUser();
        app.launch();
        ViewPager pager = (ViewPager) app.find("lanteto_activity_layout_view_pager");
        assertEquals(1, pager.getAdapter().getCount());
        assertNull(((LantetoActivity) app.top()).getBottomTabLayout());
        assertNotNull(app.find("metasearch_fragment_layout_trade_input"));
        assertNotNull(app.find("mainmenu_fragment_layout_current_date_text_view"));
        assertTrue(app.find("Branche").isShown());
    }
}
