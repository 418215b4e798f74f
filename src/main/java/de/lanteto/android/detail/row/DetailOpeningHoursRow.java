/*
 * Inflates a container layout once, keeps its lines container and info text in a ViewHolder stored
 * as the view's tag, and on each bind refills the container with one inflated line per
 * opening-hours item. getView picks one of three add methods from the format string. Each of them
 * walks its list, skips null items and hands two strings to addLine. Every step that needs the
 * activity first checks isActivityAccessible, so a null convertView stays null and is returned as
 * null when the activity is gone.
 */
package de.lanteto.android.detail.row;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.lanteto.android.R;
import de.lanteto.android.app.BaseFragmentActivityWeakReference;
import de.lanteto.android.data.searchresult.SearchResultItemEntry;
import de.lanteto.android.utils.StringUtils;

/**
 * Non-clickable row listing the opening hours, one line per day or column pair, followed by the
 * info text. STRUCTURED data gives "Montag | 08:00 - 12:00, 14:00 - 18:00", COLUMN data its two
 * columns and FLAT data one full line per string.
 */
public class DetailOpeningHoursRow implements DetailRowInterface {

    /**
     * getView reads its format, lists and info on every bind without a null check, so the row must
     * be built with a non-null value.
     */
    private final SearchResultItemEntry.OpeningHours mOpeningHours;

    public DetailOpeningHoursRow(SearchResultItemEntry.OpeningHours openingHours) {
        mOpeningHours = openingHours;
    }

    @Override
    public View getView(@NonNull BaseFragmentActivityWeakReference baseFragmentActivityWeakReference, View convertView, ViewGroup parent) {
        // Stays null when no view could be inflated because the activity was not accessible, and
        // then the whole bind block below is skipped.
        ViewHolder viewHolder = null;

        if (convertView == null) {
            if (baseFragmentActivityWeakReference.isActivityAccessible()) {
                convertView = LayoutInflater.from(baseFragmentActivityWeakReference.get()).inflate(R.layout.detail_view_opening_hours, null);
                viewHolder = new ViewHolder((LinearLayout) convertView.findViewById(R.id.detail_view_opening_hours_container),
                        (TextView) convertView.findViewById(R.id.detail_view_opening_hours_info));
                convertView.setTag(viewHolder);
            }
        } else {
            // The cast assumes this recycled view was inflated by this class, since only then does
            // its tag hold this ViewHolder.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Lines are inflated anew on every bind, so a recycled view drops the previous row's lines.
        if (viewHolder != null && baseFragmentActivityWeakReference.isActivityAccessible()) {
            viewHolder.linesContainer.removeAllViews();
            LayoutInflater inflater = LayoutInflater.from(baseFragmentActivityWeakReference.get());
            String format = mOpeningHours.format;

            // Calling equalsIgnoreCase on the constant lets a null format match nothing, and the
            // test also needs the matching list, so format "column" with a null dataColumn falls
            // through to the last branch.
            if (SearchResultItemEntry.OpeningHours.OPENING_HOURS_FORMAT_STRUCTURED.equalsIgnoreCase(format) && mOpeningHours.dataStructured != null) {
                addStructuredLines(inflater, viewHolder.linesContainer);
            } else if (SearchResultItemEntry.OpeningHours.OPENING_HOURS_FORMAT_COLUMN.equalsIgnoreCase(format) && mOpeningHours.dataColumn != null) {
                addColumnLines(inflater, viewHolder.linesContainer);
            } else if (SearchResultItemEntry.OpeningHours.OPENING_HOURS_FORMAT_FLAT.equalsIgnoreCase(format) && mOpeningHours.dataFlat != null) {
                addFlatLines(inflater, viewHolder.linesContainer);
            } else {
                // Without a format that matches its data, whatever data exists is shown.
                if (mOpeningHours.dataStructured != null) {
                    // Here several lists may be set at once, and their lines are then stacked in
                    // the order structured, column, flat.
                    addStructuredLines(inflater, viewHolder.linesContainer);
                }
                if (mOpeningHours.dataColumn != null) {
                    addColumnLines(inflater, viewHolder.linesContainer);
                }
                if (mOpeningHours.dataFlat != null) {
                    addFlatLines(inflater, viewHolder.linesContainer);
                }
            }

            // Visibility is set in both branches because a recycled view may still carry the state
            // of the row bound before.
            if (!StringUtils.isNullOrEmpty(mOpeningHours.info, true)) {
                viewHolder.infoTextView.setText(mOpeningHours.info);
                viewHolder.infoTextView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.infoTextView.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    /**
     * A null day (a further time range of the day above) leaves the day column empty. The second
     * range is appended when it exists: begin1 "08:00", end1 "12:00", begin2 "14:00" and end2
     * "18:00" give "08:00 - 12:00, 14:00 - 18:00".
     */
    private void addStructuredLines(LayoutInflater inflater, LinearLayout container) {
        // The caller has already checked that dataStructured is non-null; null items inside it are
        // skipped.
        for (SearchResultItemEntry.OpeningHoursStructured structured : mOpeningHours.dataStructured) {
            if (structured != null) {
                // A null begin1 leaves the first range empty, so with begin2 "14:00" and end2
                // "18:00" the text becomes ", 14:00 - 18:00".
                StringBuffer times = new StringBuffer();
                appendTimeRange(times, structured.begin1, structured.end1);
                if (structured.begin2 != null) {
                    times.append(", ");
                    appendTimeRange(times, structured.begin2, structured.end2);
                }
                // shortToGermanLongWeekday turns the short day code into the long German weekday
                // name shown in the first column.
                addLine(inflater, container, StringUtils.shortToGermanLongWeekday(structured.dayOfWeek), times.toString());
            }
        }
    }

    /**
     * An end without a begin adds nothing, and a begin without an end adds only the begin, e.g.
     * "08:00".
     */
    private void appendTimeRange(StringBuffer buf, String begin, String end) {
        if (begin != null) {
            buf.append(begin);
            if (end != null) {
                buf.append(" - ");
                buf.append(end);
            }
        }
    }

    private void addColumnLines(LayoutInflater inflater, LinearLayout container) {
        for (SearchResultItemEntry.OpeningHoursColumn column : mOpeningHours.dataColumn) {
            if (column != null) {
                // col1 and col2 are passed as they are, so a null col2 hides the second column for
                // that line.
                addLine(inflater, container, column.col1, column.col2);
            }
        }
    }

    private void addFlatLines(LayoutInflater inflater, LinearLayout container) {
        for (String line : mOpeningHours.dataFlat) {
            if (line != null) {
                // The null second column lets each string take the full line width.
                addLine(inflater, container, line, null);
            }
        }
    }

    /**
     * A null second column hides it, so the first column takes the whole line.
     */
    private void addLine(LayoutInflater inflater, LinearLayout container, String firstColumn, String secondColumn) {
        // Passing the container as parent with attachToRoot false applies the container's layout
        // params, and the line is attached by addView at the end.
        View line = inflater.inflate(R.layout.detail_view_opening_hours_line, container, false);
        TextView dayTextView = (TextView) line.findViewById(R.id.detail_view_opening_hours_line_day);
        TextView timesTextView = (TextView) line.findViewById(R.id.detail_view_opening_hours_line_times);
        dayTextView.setText(firstColumn != null ? firstColumn : "");
        if (secondColumn != null) {
            timesTextView.setText(secondColumn);
            timesTextView.setVisibility(View.VISIBLE);
        } else {
            timesTextView.setVisibility(View.GONE);
        }
        // Lines appear in the order the add methods walk their lists.
        container.addView(line);
    }

    @Override
    public DetailRowViewType getDetailRowViewType() {
        return DetailRowViewType.OPENING_HOURS_ROW;
    }

    @Override
    public boolean isClickable() {
        // Taps are ignored, which is why onItemClick below is empty.
        return false;
    }

    @Override
    public void onItemClick(BaseFragmentActivityWeakReference baseFragmentActivityWeakReference) {
        // nothing to do here
    }

    @Override
    public int getBackgroundColorResource() {
        return R.color.sysWhite;
    }

    /**
     * Holds the two views looked up once at inflation, so a rebind skips findViewById.
     */
    private static class ViewHolder {

        final LinearLayout linesContainer;
        final TextView infoTextView;

        private ViewHolder(LinearLayout linesContainer, TextView infoTextView) {
            this.linesContainer = linesContainer;
            this.infoTextView = infoTextView;
        }
    }
}
