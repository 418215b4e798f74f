/*
 * Shows the movie's script credit text under a localized title with no divider. The item is added
 * only when the script text is present.
 */
package de.lanteto.android.events.detail.row;

import de.lanteto.android.R;
import de.lanteto.android.app.LantetoApplication;
import de.lanteto.android.data.events.EventItemMovie;
import de.lanteto.android.utils.StringUtils;

public class EventDetailMovieScriptRow extends EventDetailTextAbstractRow {

    public EventDetailMovieScriptRow(EventItemMovie eventItemMovie) {
        if (!StringUtils.isNullOrEmpty(eventItemMovie.getScript(), true)) {
            addItem(new EventDetailTextRow(null, eventItemMovie.getScript()));
        }
    }

    @Override
    protected String getTitle() {
        return LantetoApplication.getComponent().context().getApplicationContext().getString(R.string.event_detail_item_movie_script);
    }

    @Override
    protected boolean enableDivider() {
        return false;
    }
}
