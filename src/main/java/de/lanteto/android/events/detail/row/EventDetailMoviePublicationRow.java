/*
 * Combines the movie's publication country and year into one text line under a localized title
 * with no divider. The row is left empty, and therefore not shown, when neither value is present.
 */
package de.lanteto.android.events.detail.row;

import de.lanteto.android.R;
import de.lanteto.android.app.LantetoApplication;
import de.lanteto.android.data.events.EventItemMovie;
import de.lanteto.android.utils.StringUtils;

public class EventDetailMoviePublicationRow extends EventDetailTextAbstractRow {

    public EventDetailMoviePublicationRow(EventItemMovie eventItemMovie) {
        StringBuffer sb = new StringBuffer();

        String year = eventItemMovie.getYearOfPublication();
        String country = eventItemMovie.getCountryOfPublication();

        // The country comes first and the year follows after one space. For example, "FR" and
        // "1999" give "FR 1999", a year alone gives "1999", and a country alone gives "FR".
        if(!StringUtils.isNullOrEmpty(country, true)) {
            sb.append(country);
        }
        if(!StringUtils.isNullOrEmpty(year, true)) {
            if(sb.length() > 0) {
                sb.append(" ");
            }
            sb.append(year);
        }

        // No item is added when both parts are blank, so the parent returns a null view.
        if(sb.length() > 0) {
            addItem(new EventDetailTextRow(null, sb.toString()));
        }
    }

    @Override
    protected String getTitle() {
        return LantetoApplication.getComponent().context().getApplicationContext().getString(R.string.event_detail_item_movie_publication);
    }

    @Override
    protected boolean enableDivider() {
        return false;
    }
}
