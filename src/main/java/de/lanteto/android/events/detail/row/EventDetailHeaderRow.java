/*
 * Header row of the event detail list that shows the event's image, title, genre and a date and
 * time summary. getContentView fills the layout and starts the image request.
 * ResourceRetrievalManager then calls back with either bytes or a failure, and both paths post
 * their view changes through a Handler made in requestImage. The image and progress views are kept
 * in fields, so the callback updates the views bound by the latest getContentView call.
 */
package de.lanteto.android.events.detail.row;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.lanteto.android.R;
import de.lanteto.android.app.BaseFragmentActivityWeakReference;
import de.lanteto.android.cdn.ResourceRetrievalManager;
import de.lanteto.android.data.events.EventDurationSet;
import de.lanteto.android.data.events.EventDurationTimeSet;
import de.lanteto.android.data.events.EventItemAbstract;
import de.lanteto.android.data.events.EventItemMovie;
import de.lanteto.android.detail.row.DetailRowViewType;
import de.lanteto.android.utils.StringUtils;

import java.util.ArrayList;

public class EventDetailHeaderRow extends EventDetailAbstractRow implements ResourceRetrievalManager.ResourceRetrievalManagerListener
{
    private EventItemAbstract mEventItemAbstract = null;
    private ImageView mImageView;
    private ProgressBar mProgressBar;
    /**
     * Created in requestImage on the calling thread and used to apply image results on that
     * thread.
     */
    private Handler mHandler;


    public EventDetailHeaderRow(EventItemAbstract abstractEventItem)
    {
        mEventItemAbstract = abstractEventItem;
    }

    @Override
    public View getContentView(@NonNull BaseFragmentActivityWeakReference baseFragmentActivityWeakReference, View convertView)
    {
        View v = convertView;

        // A recycled view is reused as it stands; only a null convertView is inflated.
        if(v == null)
        {
            v = LayoutInflater.from(baseFragmentActivityWeakReference.get()).inflate(R.layout.event_detail_view_header, null);
        }

        requestImage(mEventItemAbstract.getImageUrl(), (ImageView)v.findViewById(R.id.event_detail_view_header_image_view), (ProgressBar)v.findViewById(R.id.event_detail_view_header_progress_bar));

        // When the title, genre or duration is empty, the text view is not set and keeps whatever
        // it showed before.
        if(!StringUtils.isNullOrEmpty(mEventItemAbstract.getTitle(), true))
        {
            ((TextView)v.findViewById(R.id.event_detail_view_header_title_text_view)).setText(mEventItemAbstract.getTitle());
        }

        if(!StringUtils.isNullOrEmpty(mEventItemAbstract.getGenre(), true))
        {
            ((TextView)v.findViewById(R.id.event_detail_view_header_genre_text_view)).setText(mEventItemAbstract.getGenre());
        }

        String duration = getDuration();
        if(!StringUtils.isNullOrEmpty(duration, true))
        {
            ((TextView)v.findViewById(R.id.event_detail_view_header_day_text_view)).setText(duration);
        }

        return v;
    }

    /**
     * Builds the date and time text from every duration set, with a blank line between sets.
     * Movies list each date, then a blank line, then its start times separated by commas: sets Mon
     * with 18:00 and 20:30, then Tue with 19:00, give "Mon\n\n18:00, 20:30\n\nTue\n\n19:00".
     */
    private String getDuration()
    {
        StringBuffer stringBuffer = new StringBuffer();
        ArrayList<EventDurationSet> durationSets = mEventItemAbstract.getDurationSets();
        int timeSetCount;
        for(EventDurationSet durationSet : durationSets)
        {
            if(mEventItemAbstract instanceof EventItemMovie)
            {
                if(stringBuffer.length() > 0)
                {
                    stringBuffer.append("\n\n");
                }
                stringBuffer.append(durationSet.startDate+"\n\n");
                for(int i = 0; i < durationSet.durationTimeSets.size(); i++)
                {
                    stringBuffer.append(durationSet.durationTimeSets.get(i).startTime);
                    if(i<durationSet.durationTimeSets.size()-1)
                    {
                        stringBuffer.append(", ");
                    }

                }
            }
            else
            {
                // Other events show a date range when the end date differs from the start and is
                // non-empty; start and end times are shown only for a single-day set.
                String date = durationSet.startDate;
                boolean showDurationTimes = false;
                if(!durationSet.startDate.equals(durationSet.endDate) && durationSet.endDate != null && !durationSet.endDate.equals(""))
                {
                    if(durationSet.endDate != null)
                    {
                        date += " - " + durationSet.endDate;
                    }
                }
                else
                {
                    showDurationTimes = true;
                }

                if(stringBuffer.length() > 0)
                {
                    stringBuffer.append("\n\n");
                }
                else
                {
                    // The first set is preceded by a single newline, and each later one by a blank
                    // line.
                    stringBuffer.append("\n");
                }
                stringBuffer.append(date+"\n");
                timeSetCount = durationSet.durationTimeSets.size();
                for(int i = 0; i < timeSetCount; i++)
                {
                    EventDurationTimeSet durationTimeSet = durationSet.durationTimeSets.get(i);
                    // For a single day Sat from 20:00 to 23:00 this yields "\nSat\n20:00 - 23:00".
                    // For Fri to Sun the times are dropped, and only schedule, note and admission
                    // follow the dates.
                    if(showDurationTimes)
                    {
                        String time = durationTimeSet.startTime;
                        // The end time is appended only when it is present and differs from the
                        // start time.
                        if(durationTimeSet.endTime != null && !durationTimeSet.startTime.equals(durationTimeSet.endTime))
                        {
                            time += " - " + durationTimeSet.endTime;
                        }
                        stringBuffer.append(time);
                    }

                    if(!StringUtils.isNullOrEmpty(durationTimeSet.schedule, true))
                    {
                        stringBuffer.append("\n"+durationTimeSet.schedule);
                    }

                    if(!StringUtils.isNullOrEmpty(durationTimeSet.scheduleNote, true))
                    {
                        stringBuffer.append("\n"+durationTimeSet.scheduleNote);
                    }

                    if(!StringUtils.isNullOrEmpty(durationTimeSet.admission, true))
                    {
                        stringBuffer.append("\n"+durationTimeSet.admission);
                    }

                    // Time sets within one duration set are separated by a newline, with none
                    // after the last.
                    if(i<timeSetCount-1)
                    {
                        stringBuffer.append("\n");
                    }
                }
            }
        }

        return stringBuffer.toString();
    }

    @Override
    public DetailRowViewType getDetailRowViewType()
    {
        return DetailRowViewType.EVENT_TYPE_HEADER;
    }


    @Override
    public boolean isClickable()
    {
        return false;
    }

    /**
     * Stores the views for the later callback; with no image view nothing is requested and
     * mHandler stays unset. A null url hides the image at once. Otherwise the image is hidden and
     * the progress bar shown until the manager answers.
     */
    protected void requestImage(String url, ImageView imageView, ProgressBar progressBar)
    {
        mImageView = imageView;
        mProgressBar = progressBar;

        if(mImageView != null)
        {
            mHandler = new Handler();
            if(url == null)
            {
                setImageNotAvailable();
            }
            else
            {
                mImageView.setVisibility(View.GONE);
                if(mProgressBar != null)
                {
                    mProgressBar.setVisibility(View.VISIBLE);
                }
                ResourceRetrievalManager.getInstance().getResource(url, this);
            }
        }
    }

    @Override
    public void onResourceRetrieved(byte[] resourceData, String resourceUrl)
    {
        // Decoding runs on whichever thread the manager calls back on; bytes that BitmapFactory
        // cannot decode are treated like a retrieval failure.
        final Bitmap bitmap = BitmapFactory.decodeByteArray(resourceData, 0, resourceData.length);
        if(bitmap == null)
        {
            setImageNotAvailable();
            return;
        }
        final Bitmap modifiedBitmap = modifyBitmap(bitmap);
        // View updates go through mHandler so they run on the thread that called requestImage.
        mHandler.post(new Runnable()
        {
            public void run()
            {
                if(mProgressBar != null)
                {
                    mProgressBar.setVisibility(View.GONE);
                }
                mImageView.setImageBitmap(modifiedBitmap);
                mImageView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Overwrite this in order to apply some changes to the image before it will be displayed.
     *
     * @param bitmap the source bitmap
     * @return for movies, a Bitmap cutting off the left and right side of the specified bitmap; otherwise the bitmap itself
     */
    protected Bitmap modifyBitmap(Bitmap bitmap)
    {
        if(mEventItemAbstract instanceof EventItemMovie)
        {
            // Movies drop 24% of the width on each side and keep the middle at full height: for
            // width 1000, 240 pixels are cut from each side and 520 remain. Multiplying before
            // dividing keeps integer precision, so width 999 gives 239.
            int sizeToCutOut = bitmap.getWidth() *24/100;
            bitmap = Bitmap.createBitmap(bitmap, sizeToCutOut, 0, bitmap.getWidth() - 2*sizeToCutOut, bitmap.getHeight());
        }
        return bitmap;
    }

    @Override
    public void onResourceRetrievalFailure(String resourceUrl)
    {
        setImageNotAvailable();
    }

    /**
     * Hides the progress bar and the image and clears its bitmap, posted through mHandler like a
     * successful result.
     */
    private void setImageNotAvailable()
    {
        mHandler.post(new Runnable()
        {
            public void run()
            {
                if(mProgressBar != null)
                {
                    mProgressBar.setVisibility(View.GONE);
                }
                mImageView.setImageBitmap(null);
                mImageView.setVisibility(View.GONE);
            }
        });
    }
}
