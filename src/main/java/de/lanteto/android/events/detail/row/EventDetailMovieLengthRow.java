/*
 * Shows the movie's duration under a localized title with no divider. The item is added only when
 * a duration string is present.
 */
package de.lanteto.android.events.detail.row;

import de.lanteto.android.R;
import de.lanteto.android.app.LantetoApplication;
import de.lanteto.android.data.events.EventItemMovie;
import de.lanteto.android.utils.StringUtils;

public class EventDetailMovieLengthRow extends EventDetailTextAbstractRow {

    public EventDetailMovieLengthRow(EventItemMovie eventItemMovie) {
        if (!StringUtils.isNullOrEmpty(eventItemMovie.getDuration(), true)) {
            // The raw duration is joined with a fixed German unit rather than a string resource,
            // so "120" becomes "120 Minuten".
            addItem(new EventDetailTextRow(null, eventItemMovie.getDuration() + " Minuten"));
        }
    }

    @Override
    protected String getTitle() {
        return LantetoApplication.getComponent().context().getApplicationContext().getString(R.string.event_detail_item_movie_length);
    }

    @Override
    protected boolean enableDivider() {
        return false;
    }
}
