/*
 * Base for event and movie rows in the shared generic layout. getView fills in the title and a
 * subclass-formatted duration, sets a 4:6 text-to-image weight split, then calls requestImage.
 * requestImage tags the ImageView with this item and asks ResourceRetrievalManager for the
 * picture. The manager answers through onResourceRetrieved or onResourceRetrievalFailure, and both
 * post their view changes through the Handler created in requestImage. List views are recycled, so
 * each posted change first checks that the ImageView's tag still names this item; a late image
 * therefore never lands in a row that now shows another event.
 */
package de.lanteto.android.events;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.lanteto.android.R;
import de.lanteto.android.app.BaseFragmentActivityWeakReference;
import de.lanteto.android.app.fragments.map.MapFragmentItemInterface;
import de.lanteto.android.cdn.ResourceRetrievalManager;
import de.lanteto.android.data.events.EventItemAbstract;
import de.lanteto.android.data.events.EventLocationItem;
import de.lanteto.android.searchresult.SelectableSearchResultListItemInterface;

public abstract class EventListItemAbstract
    implements SelectableSearchResultListItemInterface, ResourceRetrievalManager.ResourceRetrievalManagerListener
{
    /**
     * Line count applied to the duration text view. EventListItemEvent also reads it to stop
     * building duration text once that many lines exist.
     */
    protected int mDurationTextViewNumberOfLines = 4;
    private boolean mSelected = false;
    private EventItemAbstract mEventItemAbstract;
    private EventLocationItem mEventLocationItem;

    /**
     * Created in requestImage, bound to the looper of the calling thread, which is the UI thread
     * when called from getView. Callbacks post their view updates through it.
     */
    private Handler mHandler;

    /**
     * The views this item was bound to most recently. Each getView overwrites them, because
     * recycled rows are rebound to other items.
     */
    private ImageView mImageView;
    private ProgressBar mProgressBar;

    /**
     * Kept so that a missing image can later change the weights of the same containers.
     */
    private LinearLayout.LayoutParams mTextContainerLayoutParams;
    private LinearLayout.LayoutParams mImageContainerLayoutParams;
    private LinearLayout mContentContainer;

    public EventListItemAbstract(EventItemAbstract eventItemAbstract, EventLocationItem eventLocationItem)
    {
        mEventItemAbstract = eventItemAbstract;
        mEventLocationItem = eventLocationItem;
    }

    @Override
    public View getView(@NonNull BaseFragmentActivityWeakReference baseFragmentActivityWeakReference, View convertView, ViewGroup parent)
    {
        // A view is inflated only when none is recycled and the activity is still reachable;
        // otherwise null is returned. The ViewHolder records the padding of the freshly inflated
        // view.
        if (convertView == null && baseFragmentActivityWeakReference.isActivityAccessible())
        {
            convertView = LayoutInflater.from(baseFragmentActivityWeakReference.get()).inflate(R.layout.event_list_item_generic, null);
            ViewHolder holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }

        if (convertView != null)
        {
            mContentContainer = (LinearLayout) convertView.findViewById(R.id.event_list_item_generic_content_container_linear_layout);

            TextView nameTextView = (TextView) convertView.findViewById(R.id.event_list_item_generic_name_text_view);
            nameTextView.setText(mEventItemAbstract.getTitle());

            TextView durationTextView = (TextView) convertView.findViewById(R.id.event_list_item_generic_day_text_view);
            durationTextView.setLines(mDurationTextViewNumberOfLines);
            durationTextView.setText(getDuration(mEventItemAbstract));

            RelativeLayout textContainer = (RelativeLayout) convertView.findViewById(R.id.event_list_item_generic_text_container_relative_layout);
            mTextContainerLayoutParams = (LinearLayout.LayoutParams) textContainer.getLayoutParams();
            // The weights are reset on every bind because a recycled view may carry the collapsed
            // weights left by a missing image.
            mTextContainerLayoutParams.weight = 4f;

            RelativeLayout imageContainer = (RelativeLayout) convertView.findViewById(R.id.event_list_item_generic_image_container_relative_layout);
            mImageContainerLayoutParams = (LinearLayout.LayoutParams) imageContainer.getLayoutParams();
            mImageContainerLayoutParams.weight = 6f;

            requestImage(mEventItemAbstract.getImageUrl(), (ImageView) convertView.findViewById(R.id.event_list_item_generic_image_view), (ProgressBar)convertView.findViewById(R.id.event_list_item_generic_image_progress_bar));
        }

        return convertView;
    }

    public EventItemAbstract getEventItem()
    {
        return mEventItemAbstract;
    }

    public EventLocationItem getEventLocationItem()
    {
        return mEventLocationItem;
    }

    protected void requestImage(String imageUrl, ImageView image, ProgressBar progressBar)
    {
        mImageView = image;
        mProgressBar = progressBar;

        if (mImageView != null) {
            mHandler = new Handler();
            // The tag marks this item as the current owner of the ImageView. Binding the recycled
            // view to another item replaces the tag, and every posted update compares against it.
            mImageView.setTag(R.id.event_list_item_generic_image_view, this);

            // A null URL skips the request and goes straight to the no-image layout.
            if (imageUrl == null)
            {
                setImageNotAvailable();
            }
            else
            {
                // While the download runs, the image is hidden and the progress bar is shown.
                mImageView.setVisibility(View.GONE);

                if(mProgressBar != null)
                {
                    mProgressBar.setVisibility(View.VISIBLE);
                }

                ResourceRetrievalManager.getInstance().getResource(imageUrl, this);
            }
        }
    }

    @Override
    public void onResourceRetrieved(byte[] resource, String resourceUrl)
    {
        // Decoding happens before posting, on whatever thread the manager calls back on. Bytes
        // that do not decode are treated like a failed download.
        Bitmap srcBitmap = BitmapFactory.decodeByteArray(resource, 0, resource.length);
        if (srcBitmap == null)
        {
            setImageNotAvailable();
            return;
        }
        // The subclass hook runs off the posted UI update, so cropping does not block it.
        final Bitmap modifiedBitmap = modifyBitmap(srcBitmap);

        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                // The result is dropped if the recycled view now belongs to another item.
                if (mImageView.getTag(R.id.event_list_item_generic_image_view) != EventListItemAbstract.this)
                {
                    return;
                }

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
     * Returns the bitmap unchanged by default; EventListItemMovie overrides it to crop.
     */
    protected Bitmap modifyBitmap(Bitmap srcBitmap)
    {
        return srcBitmap;
    }

    @Override
    public void onResourceRetrievalFailure(String resourceUrl)
    {
        setImageNotAvailable();
    }

    private void setImageNotAvailable()
    {
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (mImageView.getTag(R.id.event_list_item_generic_image_view) != EventListItemAbstract.this)
                {
                    return;
                }

                if(mProgressBar != null)
                {
                    mProgressBar.setVisibility(View.GONE);
                }
                // With no image, the text container gets weight 0 and the image container weight
                // 1. requestLayout makes the changed params take effect.
                mTextContainerLayoutParams.weight = 0f;
                mImageContainerLayoutParams.weight = 1f;

                mContentContainer.requestLayout();

                mImageView.setImageBitmap(null);
                mImageView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void setSelected(boolean selected)
    {
        this.mSelected = selected;
    }

    @Override
    public boolean isSelected()
    {
        return mSelected;
    }

    @Override
    public MapFragmentItemInterface getAssociatedMapItem()
    {
        return mEventLocationItem;
    }

    protected abstract String getDuration(EventItemAbstract eventItemAbstract);

    @Override
    public int getDefaultPaddingLeft(View view) {
        // Expects the view's plain tag to be the ViewHolder set in getView. That tag is separate
        // from the keyed tag on the ImageView.
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        return viewHolder.getContentViewPaddingLeft();
    }

    @Override
    public int getDefaultPaddingRight(View view) {
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        return viewHolder.getContentViewPaddingRight();
    }

    /**
     * Captures the left and right padding of the inflated root once, at inflation, so the padding
     * getters report those values.
     */
    private static class ViewHolder
    {
        private final int mContentViewPaddingLeft;
        private final int mContentViewPaddingRight;

        private ViewHolder(View view)
        {
            mContentViewPaddingLeft = view.getPaddingLeft();
            mContentViewPaddingRight = view.getPaddingRight();
        }

        public int getContentViewPaddingLeft()
        {
            return this.mContentViewPaddingLeft;
        }

        public int getContentViewPaddingRight()
        {
            return this.mContentViewPaddingRight;
        }
    }
}
