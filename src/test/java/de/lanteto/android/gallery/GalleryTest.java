package de.lanteto.android.gallery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentActivity;
import android.widget.TextView;
import android.widget.VideoView;

import de.lanteto.android.R;
import de.lanteto.android.run.AppTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowVideoView;

public class GalleryTest extends AppTestBase {

    private String text(String id) {
        return ((TextView) app.find(id)).getText().toString();
    }

    /** Taps the gallery row's thumbnail of that fragment tag ("type index "). */
    private void tapThumbnail(String tag) {
        ((FragmentActivity) app.top()).getSupportFragmentManager().findFragmentByTag(tag).getView().performClick();
        app.settle();
    }

    /**
     * D12: a media entry's photo thumbnail opens the gallery at that photo, whose pages turn with a
     * swipe, with a counter of the photo shown; its video thumbnail plays the video.
     */
    @Test
    public void galleryPagesThroughThePhotosAndTheVideoPlays() {
        // the first start: position allowed, call monitor declined, splash and analytics notice closed
        app.launch();
        app.answerPermission(true);
        app.tap("Nein, danke");
        app.back();
        app.tap("Abbrechen");
        app.tap("mainmenu_fragment_layout_metasearch_edittext");
        app.type("metasearch_fragment_layout_trade_input", "Brauhaus");
        app.tap("address_form_toggle_image_button");
        app.type("address_form_city_edittext", "Köln");
        app.tap("Suchen");
        app.tap("Brauhaus Zum Goldenen Fass");
        app.scroll("detail_list_fragment_list");

        tapThumbnail("0 1 ");
        assertEquals(GalleryActivity.class, app.top().getClass());
        assertEquals("3 / 6", text("toolbar_title"));
        assertEquals("Die Schankstube", text("detailGalleryRowImageFragmentCaptureTextView"));
        app.drag("galleryActivityViewPager", "300,300 200,300 100,300 20,300");
        assertEquals("4 / 6", text("toolbar_title"));

        app.back();
        tapThumbnail("1 0 ");
        assertEquals(VideoPlaybackActivity.class, app.top().getClass());
        ShadowVideoView video = shadowOf((VideoView) app.top().findViewById(R.id.video_view));
        assertEquals("https://localhost:8443/media/100009-rundgang.mp4", video.getVideoURIString());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        // opened on an entry's first photo, the gallery counts it too
        app.back();
        app.back();
        app.back();
        app.type("metasearch_fragment_layout_trade_input", "Zahnarzt");
        app.tap("Suchen");
        app.tap("Zahnarztpraxis Dr. Jonas Sommer");
        app.scroll("detail_list_fragment_list");
        tapThumbnail("0 0 ");
        assertEquals("1 / 3", text("toolbar_title"));
    }
}
