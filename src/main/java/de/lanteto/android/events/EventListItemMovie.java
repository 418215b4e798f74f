/*
 * Movie row: each day's date is followed by all its start times on one comma-separated line.
 * Downloaded posters are cropped to their central part before display.
 */
package de.lanteto.android.events;

import android.graphics.Bitmap;

import de.lanteto.android.data.events.EventDurationSet;
import de.lanteto.android.data.events.EventItemAbstract;
import de.lanteto.android.data.events.EventItemMovie;
import de.lanteto.android.data.events.EventLocationItem;
import de.lanteto.android.result.ResultListAdapter;

import java.util.ArrayList;

public class EventListItemMovie
    extends EventListItemAbstract
{
    public EventListItemMovie(EventItemMovie eventItemMovie, EventLocationItem eventLocationItem)
    {
        super(eventItemMovie, eventLocationItem);
    }

    @Override
    protected String getDuration(EventItemAbstract eventItemAbstract)
    {
        StringBuffer sb = new StringBuffer();

        ArrayList<EventDurationSet> durationSets = eventItemAbstract.getDurationSets();
        for(EventDurationSet durationSet : durationSets)
        {
            // Each later set starts after a blank line, e.g. "12.03.\n\n14:00, 17:30\n\n13.03.\n\n14:00".
            if(sb.length() > 0)
            {
                sb.append("\n\n");
            }
            // Unlike EventListItemEvent, no line counting happens here, and end dates and end
            // times are not shown.
            sb.append(durationSet.startDate + "\n\n");

            for(int i = 0; i < durationSet.durationTimeSets.size(); i++)
            {
                sb.append(durationSet.durationTimeSets.get(i).startTime);

                // The comma is left out after the last time.
                if(i < durationSet.durationTimeSets.size() - 1)
                {
                    sb.append(", ");
                }
            }
        }
        return sb.toString();
    }

    @Override
    public Bitmap modifyBitmap(Bitmap srcBitmap)
    {
        int widthReductionPercentage = 24;

        // Integer division floors the margin. Example: a 1000-pixel-wide image loses 240 pixels on
        // each side, keeping the middle 520 pixels at full height.
        int outsideEmptySpaceWidth = srcBitmap.getWidth() * widthReductionPercentage / 100;

        return Bitmap.createBitmap(srcBitmap, outsideEmptySpaceWidth, 0, srcBitmap.getWidth() - (outsideEmptySpaceWidth * 2), srcBitmap.getHeight());
    }

    @Override
    public ResultListAdapter.ItemViewType getViewType()
    {
        return ResultListAdapter.ItemViewType.EVENT_LIST_ITEM_MOVIE;
    }

    @Override
    public boolean isEnabled()
    {
        return true;
    }
}
