/*
 * Checks that pictures reach the screen through the CDN and the disk cache. The test starts a
 * search from the home-screen widget at a fixed location. It reads the logo of one result row and
 * checks the CDN host and the cache entry for that logo. It then opens the entry's detail, finds
 * its gallery row and opens the full-screen gallery. Each picture is checked through bitmapWidth.
 */
package de.lanteto.android.cdn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import de.lanteto.android.R;
import de.lanteto.android.gallery.GalleryActivity;
import de.lanteto.android.run.AppTestBase;

import org.junit.Test;

public class ImagesTest extends AppTestBase {

    /** Y4: a result row and the detail's gallery show the entry's pictures from the CDN, kept in the disk cache. */
    @Test
    public void rowAndGalleryShowCdnPictures() {
        app.launch();
        app.answerPermission(true);
        app.command("widget");
        app.tap("homescreen_widget_root");
        app.command("location 50.9413 6.9583");
        app.type("homescreen_widget_activity_trade_input", "Zahnarzt");
        app.enter("homescreen_widget_activity_trade_input");

        // app.find gives the view that shows the text, which can sit deep inside the row. The loop
        // climbs parents until it reaches the direct child of the ListView, so findViewById
        // searches only this row.
        View row = app.find("Zahnarztpraxis Dr. Jonas Sommer");
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        assertEquals(200, bitmapWidth(((ImageView) row.findViewById(R.id.media_entry_imageView_global_id)).getDrawable()));
        assertEquals("https://localhost:8443/cdn", CDNTemplateData.getInstance().getCDNHostname());
        assertTrue(CacheManager.getInstance().isDataAvailableForUrl("https://localhost:8443/cdn/_100005-logo_mw200h200_.jpg"));

        app.tap("Zahnarztpraxis Dr. Jonas Sommer");
        ListView detail = (ListView) app.find("detail_list_fragment_list");
        // app.find returns null until the gallery row has been laid out. The loop therefore moves
        // four positions at a time and settles after each move, stopping once the container is
        // found or the list ends.
        for (int i = 0; i < detail.getCount() && app.find("detailViewGalleryContentContainer") == null; i += 4) {
            detail.setSelection(i);
            app.settle();
        }
        ViewGroup gallery = (ViewGroup) app.find("detailViewGalleryContentContainer");
        // This puts the gallery row itself at the top of the list before its pictures are counted
        // and read.
        detail.setSelection(detail.getPositionForView(gallery));
        app.settle();
        assertEquals("logo and two photos", 3, gallery.getChildCount());
        assertTrue(bitmapWidth(((ImageView) gallery.getChildAt(0).findViewById(R.id.detailGalleryRowImageFragmentImage)).getDrawable()) > 0);

        app.tap("Bild");
        assertEquals(GalleryActivity.class, app.top().getClass());
        assertTrue(bitmapWidth(((ImageView) app.find("detailGalleryRowImageFragmentImage")).getDrawable()) > 0);
    }

    /**
     * Any drawable that is not a BitmapDrawable, or one with a null bitmap, counts as width 0. A
     * placeholder then fails the width assertions instead of throwing.
     */
    static int bitmapWidth(Drawable drawable) {
        return drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null
                ? ((BitmapDrawable) drawable).getBitmap().getWidth() : 0;
    }
}
