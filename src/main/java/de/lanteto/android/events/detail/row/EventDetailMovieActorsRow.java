/*
 * Shows the movie's actor text under a localized title with no divider. The item is added only
 * when the actors text is present.
 */
package de.lanteto.android.events.detail.row;

import de.lanteto.android.R;
import de.lanteto.android.app.LantetoApplication;
import de.lanteto.android.data.events.EventItemMovie;
import de.lanteto.android.utils.StringUtils;

public class EventDetailMovieActorsRow extends EventDetailTextAbstractRow {

    public EventDetailMovieActorsRow(EventItemMovie eventItemMovie) {
        // If skipped, the item list stays empty and the parent's getContentView returns null, so
        // the row is not shown.
        if (!StringUtils.isNullOrEmpty(eventItemMovie.getActors(), true)) {
            addItem(new EventDetailTextRow(null, eventItemMovie.getActors()));
        }
    }

    @Override
    protected String getTitle() {
        return LantetoApplication.getComponent().context().getApplicationContext().getString(R.string.event_detail_item_movie_actors);
    }

    @Override
    protected boolean enableDivider() {
        return false;
    }
}
