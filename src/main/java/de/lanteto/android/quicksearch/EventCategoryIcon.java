/*
 * Builds a quick-search icon view for an event category and, once an event tiles query reports
 * back, swaps the icon between a movie image and a fallback layout. getIconView inflates and sizes
 * the layout and stores a ViewHolder as the view's tag, which the later callbacks read back from
 * mContentView. The query callback takes the first MOVIES tile's biggest image URL and asks the
 * ResourceRetrievalManager for it with this object as listener. A missing URL, a query error, a
 * retrieval failure or undecodable bytes all end in showFallback. Every swap is posted to mHandler
 * and runs a scale-down animation whose end listener toggles the containers and then starts the
 * scale-up.
 */
package de.lanteto.android.quicksearch;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.lanteto.android.R;
import de.lanteto.android.animation.Flip3dAnimation;
import de.lanteto.android.app.BaseFragmentActivityWeakReference;
import de.lanteto.android.cdn.ResourceRetrievalManager;
import de.lanteto.android.data.events.EventItemAbstract;
import de.lanteto.android.data.events.EventTileData;
import de.lanteto.android.net.events.EventTilesQuery;
import de.lanteto.android.utils.TextUtils;
import de.lanteto.android.widget.CircleBackgroundRelativeLayout;

import java.util.ArrayList;

/**
 * This class represents an gui element in the quick search menu, for an event category.
 */
public class EventCategoryIcon extends QuickSearchIconAbstract implements EventTilesQuery.OnEventTilesQueryFinishedListener, ResourceRetrievalManager.ResourceRetrievalManagerListener {

    public static final String LOG_TAG = EventCategoryIcon.class.getSimpleName();
    /**
     * Pixel count cut from both the left and the right edge of a downloaded movie image, here and
     * in EventQuickSearchIcon. A 500 px wide bitmap keeps 500 - 2 * 57 = 386 px. The resulting
     * crop width must stay positive for Bitmap.createBitmap.
     */
    public static final int MOVIE_IMAGE_WHITE_BORDER_WIDTH = 57;


    /**
     * Default constructor.
     */
    public EventCategoryIcon() {
    }


    // View.
    private Animation animationScaleDown;
    /**
     * Both scale animations are reloaded on every getIconView call. onResourceRetrieved and
     * showFallback each replace the scale-down listener before starting it, so only the most
     * recently set listener runs.
     */
    private Animation animationScaleUp;
    /**
     * Holds the view from the latest getIconView call and is null until then. Both posted swap
     * runnables do nothing while it is null.
     */
    private View mContentView;
    /**
     * Created during field initialization, in both constructors, so it posts to the Looper of the
     * thread that builds the icon. All view changes made from the query and retrieval callbacks go
     * through it.
     */
    private Handler mHandler = new Handler();

    /**
     * Inflates a fresh view on every call, ignoring convertView, width and height, and overwrites
     * mContentView. Later image or fallback swaps therefore affect only the most recently returned
     * view.
     */
    @Override
    public View getIconView(@NonNull BaseFragmentActivityWeakReference baseFragmentActivityWeakReference, View convertView, int width, int height) {

        // Inflate view.
        mContentView = LayoutInflater.from(baseFragmentActivityWeakReference.get()).inflate(R.layout.event_category_icon, null);

        // Set size of icon.
        LinearLayout.LayoutParams lpll = (LinearLayout.LayoutParams) mContentView.findViewById(R.id.event_category_icon_inner_frame_relative_layout).getLayoutParams();
        // The casts require both inner frames to sit directly inside a LinearLayout. Each frame is
        // made square with side getIconSize().
        lpll.width = getIconSize();
        lpll.height = lpll.width;

        LinearLayout.LayoutParams lprl = (LinearLayout.LayoutParams) mContentView.findViewById(R.id.quicksearch_icon_inner_frame_relative_layout).getLayoutParams();
        lprl.width = getIconSize();
        lprl.height = lprl.width;

        // The holder is kept as the view's tag so the animation listeners can reach the event and
        // fallback containers through mContentView alone.
        ViewHolder viewHolder = new ViewHolder(mContentView);
        mContentView.setTag(viewHolder);
        // Load animations.
        animationScaleDown = AnimationUtils.loadAnimation(mContentView.getContext(), R.anim.scale_down);
        animationScaleUp = AnimationUtils.loadAnimation(mContentView.getContext(), R.anim.scale_up);

        // Get items of view.
        ImageView iconImageView = (ImageView) mContentView.findViewById(R.id.quicksearch_icon_imageview);
        // The fallback side shows the icon bitmap that QuickSearchIconManager provides for this
        // icon. Its circle colour is converted from the stored background colour string.
        iconImageView.setImageBitmap(QuickSearchIconManager.getBitmap(this));

        CircleBackgroundRelativeLayout iconCircleBackground = (CircleBackgroundRelativeLayout) mContentView.findViewById(R.id.quicksearch_icon_circle_background);
        iconCircleBackground.setCircleColor(QuickSearchIconManager.getBackgroundHexColor(getBackgroundColorAsString()));

        TextView iconLabelTextView = (TextView) mContentView.findViewById(R.id.quicksearch_icon_textview);
        iconLabelTextView.setText(getTitle());
        iconLabelTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextUtils.getOverallTextSize());
        iconLabelTextView.setPadding(0, getIconLabelTextViewTopPadding(), 0, 0);



        // The event container has its own label, given the same text, size and top padding as the
        // fallback label so both sides look alike when swapped.
        viewHolder.getEventLabelTextView().setText(getTitle());
        viewHolder.getEventLabelTextView().setTextSize(TypedValue.COMPLEX_UNIT_PX, TextUtils.getOverallTextSize());
        viewHolder.getEventLabelTextView().setPadding(0, getIconLabelTextViewTopPadding(), 0, 0);

        return mContentView;
    }


    /**
     * Unregisters this listener, then scans the result for the first MOVIES tile; tiles of other
     * types are ignored. For example, a result of [PARTY, MOVIES, MOVIES] takes the URL of the
     * second element. An empty result leaves url null and shows the fallback. When a URL is found,
     * getResource receives this object again as its listener.
     */
    @Override
    public void onEventTilesQueryFinished(ArrayList<EventTileData> result) {

        /**
         * Remove this requester from the resource retrieval manager.
         */
        ResourceRetrievalManager.getInstance().removeRequester(this);

        String url = null;
        // Get movie url for fullscreen if possible.
        for (EventTileData eventTileData : result) {

            // The loop stops at the first movie tile even if that tile's URL is null, so later
            // movie tiles are never tried.
            if (eventTileData.getType() == EventItemAbstract.EventType.MOVIES) {
                url = eventTileData.getBiggestEventTileImagesUrl();
                break;
            }

        }

        // If fullscreen url *not* available, show fallback.
        if (url == null) {
            showFallback();
        } else { // fullscreen url is available, fetch it.
            ResourceRetrievalManager.getInstance().getResource(url, this);
        }

    }

    /**
     * The error message and code are not used; any query failure leads straight to the fallback
     * layout.
     */
    @Override
    public void onEventTilesQueryError(String errorMessage, int errorCode) {
        /**
         * After error, remove this requester from the resource retrieval manager.
         */
        ResourceRetrievalManager.getInstance().removeRequester(this);
        showFallback();
    }

    
    /**
     * resourceUrl is not compared here, so any resource delivered to this listener is shown.
     * Decoding, cropping and the view swap run in a runnable posted to mHandler, on that handler's
     * thread.
     */
    @Override
    public void onResourceRetrieved(final byte[] resourceData, String resourceUrl) {

        mHandler.post(new Runnable() {

            @Override
            public void run() {

                // Nothing can be shown before getIconView has inflated a view.
                if (mContentView != null) {
                    // Cancels any scale animation still running from an earlier swap before a new
                    // one starts.
                    mContentView.clearAnimation();

                    // If the bytes cannot be decoded into a bitmap, the fallback layout is shown
                    // instead of an image.
                    Bitmap bitmap = BitmapFactory.decodeByteArray(resourceData, 0, resourceData.length);
                    if (bitmap == null) {
                        showFallback();
                        return;
                    }
                    // Keeps the full height and drops 57 columns on each side. For example, a
                    // 400x300 bitmap becomes a 286x300 bitmap that starts at x = 57.
                    final Bitmap croppedBitmap = Bitmap.createBitmap(bitmap, MOVIE_IMAGE_WHITE_BORDER_WIDTH, 0, bitmap.getWidth() - 2 * MOVIE_IMAGE_WHITE_BORDER_WIDTH, bitmap.getHeight());

                    // The containers change only at the end of the scale-down, and the scale-up
                    // starts after that.
                    animationScaleDown.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }
    
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            
                            // This is the ViewHolder stored as the tag in getIconView.
                            ViewHolder viewHolder = (ViewHolder) mContentView.getTag();

                            // Set image.
                            viewHolder.getEventImageView().setImageBitmap(croppedBitmap);
                            // Show image layout.
                            viewHolder.getEventContainer().setVisibility(View.VISIBLE);
                            // Hide fallback layout.
                            viewHolder.getFallbackContainer().setVisibility(View.GONE);
    
                            mContentView.startAnimation(animationScaleUp);
    
                        }
    
                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
    
                    mContentView.startAnimation(animationScaleDown);
                }

            }
        });

    }

    /**
     * resourceUrl is not checked. showFallback does its own posting, so this callback can be
     * called from any thread.
     */
    @Override
    public void onResourceRetrievalFailure(String resourceUrl) {
        /**
         * Download failed, show fallback.
         */
        showFallback();
    }

    /**
     * Posts a swap that hides the event container and shows the fallback container, using the same
     * scale-down then scale-up sequence as onResourceRetrieved. It does nothing if no view has
     * been inflated yet. Repeated calls cancel the running animation and replace its listener.
     */
    private void showFallback() {

        // Swap to the fallback layout with a scale animation.
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                if (mContentView != null) {
                    mContentView.clearAnimation();
                    
                    animationScaleDown.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }
                
                        @Override
                        public void onAnimationEnd(Animation animation) {
        
                            ViewHolder viewHolder = (ViewHolder) mContentView.getTag();
                            
        
                            // Event *doesn't have* an image, hide image layout.
                            viewHolder.getEventContainer().setVisibility(View.GONE);
                            // Show fallback layout.
                            viewHolder.getFallbackContainer().setVisibility(View.VISIBLE);
        
                            mContentView.startAnimation(animationScaleUp);
        
                        }
        
                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    
                    mContentView.startAnimation(animationScaleDown);
                }
            }
        });



    }

    private void rotateView(float fromDegrees, float toDegrees, int depthZ, Animation.AnimationListener animationListener) {
        float centerX = mContentView.getWidth() / 2.0f;
        float centerY = mContentView.getHeight() / 2.0f;

        Flip3dAnimation rotation = new Flip3dAnimation(fromDegrees, toDegrees, centerX, centerY, depthZ);
        rotation.setDuration(400);
        rotation.setFillAfter(true);
        rotation.setInterpolator(new LinearInterpolator());

        rotation.setAnimationListener(animationListener);
        mContentView.startAnimation(rotation);
    }

    /**
     * Caches the event container with its label and image, plus the fallback container, each
     * looked up once in the constructor.
     */
    private class ViewHolder {

        // CONTENT
        // CONTENT
        private ViewGroup mEventContainer;
        public ViewGroup getEventContainer() {
            return mEventContainer;
        }

        public void setEventContainer(ViewGroup eventContainer) {
            this.mEventContainer = eventContainer;
        }

        // CONTENT
        // CONTENT
        private RelativeLayout mFallbackContainer;
        public RelativeLayout getFallbackContainer() {
            return mFallbackContainer;
        }

        public void setFallbackContainer(RelativeLayout fallbackContainer) {
            this.mFallbackContainer = fallbackContainer;
        }

        // EVENT
        // EVENT
        private TextView mEventLabelTextView;

        public TextView getEventLabelTextView() {
            return mEventLabelTextView;
        }

        public void setEventLabelTextView(TextView eventLabelTextView) {
            this.mEventLabelTextView = eventLabelTextView;
        }

        private ImageView mEventImageView;

        public ImageView getEventImageView() {
            return mEventImageView;
        }

        public void setEventImageView(ImageView eventImageView) {
            this.mEventImageView = eventImageView;
        }

        /**
         * The label and image are searched only inside the event container, so they must be its
         * descendants. The fallback container is the layout found under the quick-search root id.
         */
        private ViewHolder(View view) {
            setEventContainer((ViewGroup) view.findViewById(R.id.event_category_icon_event_container));
            setEventLabelTextView((TextView) mEventContainer.findViewById(R.id.event_category_icon_event_label_textview));
            setEventImageView((ImageView) mEventContainer.findViewById(R.id.event_category_icon_event_imageview));

            setFallbackContainer((RelativeLayout) view.findViewById(R.id.quicksearch_icon_root_layout));
        }

    }

    /**
     * Creator.
     */
    public EventCategoryIcon(Parcel src) {
        // Only superclass state is read from the parcel. The view, the animations and the handler
        // are rebuilt, with the handler bound to the thread that does the unparcelling.
        super(src);
    }

    /**
     * Parcelable factory that rebuilds icons of this exact class from a parcel and allocates typed
     * arrays of them.
     */
    public static final Parcelable.Creator<EventCategoryIcon> CREATOR = new Parcelable.Creator<EventCategoryIcon>() {
        @Override
        public EventCategoryIcon createFromParcel(Parcel parcel) {
            return new EventCategoryIcon(parcel);
        }

        @Override
        public EventCategoryIcon[] newArray(int size) {
            return new EventCategoryIcon[size];
        }
    };
}
