/*
 * Tests ratings from an entry's detail. The first test rates without a session: the login form is
 * filled in, and afterwards the new rating must show up in the list opened from the rating count.
 * The second test checks the order of the ratings list and a recycled list row. The third checks
 * the refusal of empty input and the handling of a stale session key. The ratings list is read
 * with rowTexts, which scrolls through it.
 */
package de.lanteto.android.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import de.lanteto.android.R;
import de.lanteto.android.detail.ratings.RatingDataItem;
import de.lanteto.android.detail.ratings.RatingsActivity;
import de.lanteto.android.detail.ratings.RatingsListAdapter;
import de.lanteto.android.detail.row.DetailSaveRouteRateRow;
import de.lanteto.android.userauthentication.LantetoUser;

public class RatingTest extends DetailTestBase {

    /** D7: rating asks to log in first, then sends; the rating is among the entry's ratings and counted. */
    @Test
    public void ratingAfterLogin() {
        openDetail("Brauhaus", "Köln", "Brauhaus Südstadt");
        rate("Gemütlich, das Kölsch kommt schnell.");

        // With no stored session, sending leads to the login form, whose user name field must be
        // on screen.
        assertNotNull(app.screen(), app.find("user_authentication_user_name"));
        app.type("user_authentication_user_name", "max.mustermann");
        app.type("user_authentication_user_password", "geheim123");
        app.tap("user_authentication_register_login_button");
        app.tap("OK");
        assertNotNull(app.screen(), app.find("Vielen Dank für Ihre Bewertung von Brauhaus Südstadt!"));
        app.tap("OK");

        // Opening the entry again reloads its detail, so the count includes the new rating. The
        // pattern accepts both the singular and the plural word, followed by the footnote star.
        searchAgain("Brauhaus", "Brauhaus Südstadt");
        TextView count = (TextView) app.find("detail_view_rating_row_count_textview");
        assertTrue(count.getText().toString(), count.getText().toString().matches("\\d+ Bewertung(en)? \\*"));
        app.tap("detail_view_rating_row_count_textview");
        assertTrue(ratings().contains("Gemütlich, das Kölsch kommt schnell."));
    }

    /** D8: the rating row opens the entry's ratings, newest first, with author and date. */
    @Test
    public void ratingsAreListed() {
        openDetail("Brauhaus", "Köln", "Brauhaus Zum Goldenen Fass");
        app.tap("detail_view_rating_row_count_textview");

        assertEquals(RatingsActivity.class, app.top().getClass());
        List<String> texts = ratings();
        // Each rating shows an author-and-date line followed by its comment, so index + 1 reads
        // the comment. The rating with the later date must come before the earlier one.
        int fritz = texts.indexOf("Fritz B. am 11.01.2025");
        int koelschfan = texts.indexOf("Kölschfan am 14.09.2024");
        assertTrue(texts.toString(), fritz >= 0 && fritz < koelschfan);
        assertEquals("Halve Hahn wie bei Oma.", texts.get(fritz + 1));
        assertEquals("Bestes Kölsch der Altstadt, der Köbes ist herrlich frech.", texts.get(koelschfan + 1));

        // a row recycled for a rating without a score shows no stars of the rating before
        ListView list = (ListView) app.find("ratings_fragment_list");
        RatingsListAdapter adapter = (RatingsListAdapter) list.getAdapter();
        // A RatingDataItem with default fields has no score. Passing row 0's view as the convert
        // view for the last position makes the adapter reuse a row that already shows stars, and
        // the assertion requires those stars to be removed.
        adapter.addRatings(new ArrayList<>(Collections.singletonList(new RatingDataItem())), false);
        View recycled = adapter.getView(adapter.getCount() - 1, adapter.getView(0, null, list), list);
        assertEquals(0, ((ViewGroup) recycled.findViewById(R.id.rating_list_item_star_line_stars)).getChildCount());
    }

    /** A rating needs stars and a comment; a stale session (40115) logs out and asks to log in again. */
    @Test
    public void ratingChecksAndStaleSession() {
        openDetail("Brauhaus", "Köln", "Brauhaus Südstadt");
        scrollTo(DetailSaveRouteRateRow.class);
        app.tap("Bewerten");
        // With no star chosen and no text, sending shows the missing-input message.
        app.tap("post_rating_fragment_send_button");
        assertNotNull(app.screen(), app.find(app.app.getString(R.string.post_rating_missing_input)));
        app.tap("OK");

        // Storing an id and a session key makes the app send as a logged-in user. The service
        // refuses this key as stale, and the app must then drop the key and show the login form.
        LantetoUser.getInstance().setAndStoreId("u1001");
        LantetoUser.getInstance().setAndStoreSessionKey("sitzung-laengst-abgelaufen");
        app.tap("post_rating_fragment_star_view_2");
        app.type("post_rating_fragment_rate_text_field", "Solide.");
        app.tap("post_rating_fragment_send_button");

        assertNotNull(app.screen(), app.find("Ihre Sitzung ist abgelaufen. Bitte melden Sie sich erneut an."));
        assertNull(LantetoUser.getInstance().getSessionKey());
        app.tap("OK");
        assertNotNull(app.screen(), app.find("user_authentication_user_name"));
    }

    /**
     * Scrolls to the row holding the rate button, picks the third star, types the comment and
     * sends. What follows depends on the login state, which the caller checks.
     */
    private void rate(String comment) {
        scrollTo(DetailSaveRouteRateRow.class);
        app.tap("Bewerten");
        app.tap("post_rating_fragment_star_view_3");
        app.type("post_rating_fragment_rate_text_field", comment);
        app.tap("post_rating_fragment_send_button");
    }

    /**
     * Collects the visible texts of every row of the ratings list, in list order.
     */
    private List<String> ratings() {
        return rowTexts((ListView) app.find("ratings_fragment_list"));
    }
}
