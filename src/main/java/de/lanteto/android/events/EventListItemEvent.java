/*
 * Event row whose duration text handles each duration set in one of two ways. A single day shows
 * the date with its times; a range shows the date span with schedule, schedule note and admission
 * lines. Sets are separated by blank lines. Every line passes through
 * appendLineOfDurationStringBuffer, which counts lines against mDurationTextViewNumberOfLines and
 * ends the text with " ..." at the limit, and getDuration then returns at once.
 */
package de.lanteto.android.events;

import de.lanteto.android.data.events.EventDurationSet;
import de.lanteto.android.data.events.EventDurationTimeSet;
import de.lanteto.android.data.events.EventItem;
import de.lanteto.android.data.events.EventItemAbstract;
import de.lanteto.android.data.events.EventLocationItem;
import de.lanteto.android.result.ResultListAdapter;

import java.util.ArrayList;

public class EventListItemEvent
    extends EventListItemAbstract
{
    /**
     * Lines written in the current getDuration call. It is reset at the start of each call because
     * the same item may be rebound many times.
     */
    private int mDurationStringLineCounter;

    public EventListItemEvent(EventItem eventItem, EventLocationItem eventLocationItem)
    {
        super(eventItem, eventLocationItem);
    }

    @Override
    protected String getDuration(EventItemAbstract eventItemAbstract)
    {
        StringBuffer sb = new StringBuffer();

        mDurationStringLineCounter = 0;

        String date;
        ArrayList<EventDurationSet> durationSets = eventItemAbstract.getDurationSets();
        for(EventDurationSet durationSet : durationSets)
        {
            date = durationSet.startDate;

            boolean showDurationTimes = false;

            // 1. Single-day event or empty end date: show the times of that day
            if(durationSet.startDate.equals(durationSet.endDate) || "".equals(durationSet.endDate))
            {
                showDurationTimes = true;
            }
            else // 2. Otherwise show the date range
            {
                // A null end date fails both tests of the first branch and lands here. The range
                // part is skipped, so only the start date shows, followed by schedule lines rather
                // than times.
                if(durationSet.endDate != null)
                {
                    date += " - " + durationSet.endDate;
                }
            }

            if(appendLineOfDurationStringBuffer(date, sb))
            {
                return sb.toString();
            }

            for(int i = 0; i < durationSet.durationTimeSets.size(); i++)
            {
                EventDurationTimeSet durationTimeSet = durationSet.durationTimeSets.get(i);

                if(showDurationTimes)
                {
                    String time = durationTimeSet.startTime;

                    // A missing end time, or one equal to the start, shows a single time such as
                    // "20:00"; otherwise the line reads "20:00 - 22:00".
                    if(durationTimeSet.endTime != null && !durationTimeSet.startTime.equals(durationTimeSet.endTime))
                    {
                        time += " - " + durationTimeSet.endTime;
                    }

                    if(appendLineOfDurationStringBuffer(time, sb))
                    {
                        return sb.toString();
                    }
                }
                else
                {
                    // 3. Check schedule, schedule note and admission and if they do not exceed maximum
                    if(durationTimeSet.schedule != null)
                    {
                        if(appendLineOfDurationStringBuffer(durationTimeSet.schedule, sb))
                        {
                            return sb.toString();
                        }
                    }
                    if(durationTimeSet.scheduleNote != null)
                    {
                        if(appendLineOfDurationStringBuffer(durationTimeSet.scheduleNote, sb))
                        {
                            return sb.toString();
                        }
                    }
                    if(durationTimeSet.admission != null)
                    {
                        if(appendLineOfDurationStringBuffer(durationTimeSet.admission, sb))
                        {
                            return sb.toString();
                        }
                    }
                }
            }

            // The empty string becomes the blank line between duration sets, and it also counts
            // toward the line limit.
            if(appendLineOfDurationStringBuffer("", sb))
            {
                return sb.toString();
            }
        }

        return sb.toString();
    }

    /**
     * Appends the text plus a newline and returns false; on reaching the limit it appends " ..."
     * instead and returns true. Example with limit 4: "12.03." (1), "10:00" (2) and "14:00" (3)
     * end in newlines, then the blank separator (4) gets " ...".
     */
    private boolean appendLineOfDurationStringBuffer(String text, StringBuffer sb)
    {
        boolean lineAdditionEnded = false;

        sb.append(text);
        mDurationStringLineCounter++;

        if(mDurationStringLineCounter >= mDurationTextViewNumberOfLines)
        {
            sb.append(" ...");
            lineAdditionEnded = true;
        }
        else
        {
            sb.append("\n");
        }

        return lineAdditionEnded;
    }

    @Override
    public ResultListAdapter.ItemViewType getViewType()
    {
        return ResultListAdapter.ItemViewType.EVENT_LIST_ITEM_EVENT;
    }

    @Override
    public boolean isEnabled()
    {
        return true;
    }
}
