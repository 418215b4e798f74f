/*
 * Shows the movie's director text under a localized title with no divider. It adds the item only
 * when the directors text is present; otherwise the parent returns no view.
 */
package de.lanteto.android.events.detail.row;

import de.lanteto.android.R;
import de.lanteto.android.app.LantetoApplication;
import de.lanteto.android.data.events.EventItemMovie;
import de.lanteto.android.utils.StringUtils;

public class EventDetailMovieDirectorsRow extends EventDetailTextAbstractRow {

    public EventDetailMovieDirectorsRow(EventItemMovie eventItemMovie) {
        if (!StringUtils.isNullOrEmpty(eventItemMovie.getDirectors(), true)) {
            addItem(new EventDetailTextRow(null, eventItemMovie.getDirectors()));
        }
    }

    @Override
    protected String getTitle() {
        return LantetoApplication.getComponent().context().getApplicationContext().getString(R.string.event_detail_item_movie_directors);
    }

    @Override
    protected boolean enableDivider() {
        return false;
    }

    /**
     * Returns the same white color resource the parent already supplies.
     */
    @Override
    public int getBackgroundColorResource() {
        return R.color.sysWhite;
    }
}
