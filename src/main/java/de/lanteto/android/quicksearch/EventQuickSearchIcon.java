/*
 * Shows a two-sided quick-search tile for one event type and, once tile data and its image arrive,
 * flips it to reveal either the image or a category placeholder. getIconView inflates the view
 * only once and caches it; it also derives the tile's event type from the icon title and creates
 * the handler. The query callback replaces the placeholder model with the first server tile of the
 * same type, picks that tile's image URL and asks ResourceRetrievalManager for it. No matching
 * tile, a query error, a retrieval failure or undecodable data lead to a flip showing the
 * placeholder drawable. getIconView must run before any callback arrives, because the callbacks
 * post through mHandler and touch the side views it sets.
 */
package de.lanteto.android.quicksearch;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.lanteto.android.R;
import de.lanteto.android.animation.Flip3dAnimation;
import de.lanteto.android.app.BaseFragmentActivityWeakReference;
import de.lanteto.android.app.LantetoApplication;
import de.lanteto.android.cdn.ResourceRetrievalManager;
import de.lanteto.android.data.events.EventItemAbstract;
import de.lanteto.android.data.events.EventTileData;
import de.lanteto.android.net.events.EventTilesQuery;
import de.lanteto.android.utils.LogWrapper;
import de.lanteto.android.utils.TextUtils;
import de.lanteto.android.widget.CircleBackgroundRelativeLayout;

import java.util.ArrayList;

/**
 * This class represents a quick search icon for an event category.
 */
public class EventQuickSearchIcon extends QuickSearchIconAbstract implements EventTilesQuery.OnEventTilesQueryFinishedListener, ResourceRetrievalManager.ResourceRetrievalManagerListener {

    private static final int ANIM_DURATION = 500;

    /**
     * View.
     */
    private View mContentView;

    /**
     * Animation.
     */
    private Animation animationScaleDown;
    /**
     * Loaded once together with the view. The scale-down listener is replaced on every flip.
     */
    private Animation animationScaleUp;

    /**
     * Front side.
     */
    private LinearLayout mFrontSide;
    /**
     * The front side's views are found once in getIconView. flipAnimation reads the front side's
     * visibility to decide which side receives the next bitmap.
     */
    private ImageView mFrontSideImageView;
    private TextView mFrontSideTextView;

    /**
     * Back side.
     */
    private LinearLayout mBackSide;
    /**
     * Mirrors the front side; a completed flip shows this side when the front was visible and
     * hides it otherwise.
     */
    private ImageView mBackSideImageView;
    private TextView mBackSideTextView;

    /**
     * Handler.
     */
    private Handler mHandler;

    /**
     * Progress bar.
     */
    private ProgressBar mProgressBar;

    /**
     * Model.
     */
    private EventTileData mEventTileData;


    /**
     * Default constructor.
     */
    public EventQuickSearchIcon() {
    }


    /**
     * Builds the view only on the first call and returns the same cached view afterwards.
     * convertView, width and height are not used; sizes come from getIconSize and
     * getIconContentPadding.
     */
    @Override
    public View getIconView(@NonNull BaseFragmentActivityWeakReference baseFragmentActivityWeakReference, View convertView, int width, int height) {
        // Inflate view.
        if (mContentView == null) {

            // Starts with a placeholder model whose type comes from the icon title through
            // getEventTypeByValue. The query callback later matches server tiles against this
            // type.
            mEventTileData = new EventTileData(EventItemAbstract.getEventTypeByValue(getTitle()));

            // Created on the thread that runs the first getIconView, and all later view updates
            // are posted to that thread. Callbacks must not arrive before this point, since they
            // post through this handler.
            mHandler = new Handler();

            LogWrapper.d("EventQuickSearchIcon", "mEventTileData.getType(): " + mEventTileData.getType());

            // Inflate view.
            mContentView = LayoutInflater.from(baseFragmentActivityWeakReference.get()).inflate(R.layout.mainmenu_events_grid_item, null);

            // Front side.
            mFrontSide = (LinearLayout) mContentView.findViewById(R.id.eventtile_grid_item_side_one_relative_layout);
            mFrontSideImageView = (ImageView) mFrontSide.findViewById(R.id.eventtile_grid_item_side_one_imageview);
            // FIT_XY scales each bitmap to fill the image view exactly, ignoring its aspect ratio.
            mFrontSideImageView.setScaleType(ImageView.ScaleType.FIT_XY);

            mFrontSideTextView = (TextView) mFrontSide.findViewById(R.id.eventtile_grid_item_side_one_textview);
            // Both sides carry the same title with the same text size and top padding, so the
            // label does not change during a flip.
            mFrontSideTextView.setText(getTitle());
            mFrontSideTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextUtils.getOverallTextSize());
            mFrontSideTextView.setPadding(0, getIconLabelTextViewTopPadding(), 0, 0);

            // Back side.
            mBackSide = (LinearLayout) mContentView.findViewById(R.id.eventtile_grid_item_side_two_relative_layout);
            mBackSideImageView = (ImageView) mBackSide.findViewById(R.id.eventtile_grid_item_side_two_imageview);
            mBackSideImageView.setScaleType(ImageView.ScaleType.FIT_XY);

            mBackSideTextView = (TextView) mBackSide.findViewById(R.id.eventtile_grid_item_side_two_textview);
            mBackSideTextView.setText(getTitle());
            mBackSideTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextUtils.getOverallTextSize());
            mBackSideTextView.setPadding(0, getIconLabelTextViewTopPadding(), 0, 0);

            // Load animations.
            animationScaleDown = AnimationUtils.loadAnimation(mContentView.getContext(), R.anim.scale_down);
            animationScaleUp = AnimationUtils.loadAnimation(mContentView.getContext(), R.anim.scale_up);

            // Set size of icon.
            LinearLayout.LayoutParams lpll = (LinearLayout.LayoutParams) mContentView.findViewById(R.id.eventtile_grid_item_side_two_circle_background).getLayoutParams();
            lpll.width = getIconSize();
            lpll.height = lpll.width;

            LinearLayout.LayoutParams lprl = (LinearLayout.LayoutParams) mContentView.findViewById(R.id.eventtile_grid_item_side_one_circle_background).getLayoutParams();
            lprl.width = getIconSize();
            lprl.height = lprl.width;

            // Hidden again on every outcome: a retrieved image, a retrieval failure and the
            // fallback path.
            mProgressBar = (ProgressBar) mContentView.findViewById(R.id.eventtile_grid_item_progressBar);

            // This is the same view as mFrontSideImageView. The front starts with the placeholder
            // drawable and content padding, matching what flipAnimation applies when no bitmap is
            // given.
            ImageView content = (ImageView) mContentView.findViewById(R.id.eventtile_grid_item_side_one_imageview);
            addDefaultImage(content);
            int iconContentPadding = getIconContentPadding();
            content.setPadding(iconContentPadding, iconContentPadding, iconContentPadding, iconContentPadding);

            // The back side's circle is drawn as a stroke in the sysGray colour, fetched through
            // the application context.
            CircleBackgroundRelativeLayout layout = (CircleBackgroundRelativeLayout) mContentView.findViewById(R.id.eventtile_grid_item_side_two_circle_background);
            layout.setCircleMode(CircleBackgroundRelativeLayout.CIRCLE_MODE_STROKE);
            layout.setCircleColor(ContextCompat.getColor(LantetoApplication.getComponent().context().getApplicationContext(),R.color.sysGray));


        }

        return mContentView;
    }

    /**
     * Null until getIconView runs. After a matching query result, it is the server's tile rather
     * than the placeholder model.
     */
    public EventTileData getEventTileData() {
        return mEventTileData;
    }

    /**
     * Unregisters this listener, then posts hiding the progress bar and a flip to the placeholder
     * drawable.
     */
    private void showFallbackImage() {
        // Each request handled one time.
        ResourceRetrievalManager.getInstance().removeRequester(this);

        mHandler.post(new Runnable() {

            @Override
            public void run() {

                mProgressBar.setVisibility(View.INVISIBLE);
                flipAnimation(null);

            } // EoF run()

        }); // EoF post Runnable
    }

    private void applyRotation(final View view, float start, float end, int depthZ, Animation.AnimationListener listener) {
        float centerX = (float) view.getWidth() / 2.0f;
        float centerY = (float) view.getHeight() / 2.0f;

        Flip3dAnimation rotation = new Flip3dAnimation(start, end, centerX, centerY, depthZ);
        rotation.setDuration(ANIM_DURATION);
        rotation.setFillAfter(true);
        rotation.setInterpolator(new LinearInterpolator());

        rotation.setAnimationListener(listener);
        view.startAnimation(rotation);
    }

    /**
     * A null bitmap means "show the placeholder": the type's drawable is used with content
     * padding, while a real bitmap gets zero padding. The bitmap goes into whichever side is
     * hidden. For example, if the front is visible, the back receives it, and the end of the
     * scale-down makes the back visible.
     */
    private void flipAnimation(Bitmap bitmap) {

        int iconContentPadding = 0; // Default value (bitmap given).
        // If no bitmap given, get the bitmap for category replacement.
        if (bitmap == null) {

            Drawable defImage = ContextCompat.getDrawable(mContentView.getContext(), getDefaultImageDrawableIdFromType(mEventTileData.getType()));
            // The cast requires the placeholder drawables to be BitmapDrawable resources.
            bitmap = ((BitmapDrawable) defImage).getBitmap();

            // Add padding in px.
            iconContentPadding = getIconContentPadding();
        }

        if (mFrontSide.getVisibility() == View.VISIBLE) {

            // Flip to Side Two.
            mBackSideImageView.setImageBitmap(bitmap);

            mBackSideImageView.setPadding(iconContentPadding, iconContentPadding, iconContentPadding, iconContentPadding);

        } else {
            // Set bitmap. Flip to Side One.
            mFrontSideImageView.setImageBitmap(bitmap);

            mFrontSideImageView.setPadding(iconContentPadding, iconContentPadding, iconContentPadding, iconContentPadding);

        }

        // Replacing the listener means only the latest flip's swap runs when the scale-down ends.
        animationScaleDown.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // Visibility is checked again when the animation ends rather than reusing the
                // choice made above, so the swap follows whichever side is visible at that moment.
                if (mFrontSide.getVisibility() == View.VISIBLE) {
                    mFrontSide.setVisibility(View.INVISIBLE);
                    mBackSide.setVisibility(View.VISIBLE);

                } else {
                    mFrontSide.setVisibility(View.VISIBLE);
                    mBackSide.setVisibility(View.INVISIBLE);
                }

                // The scale-up plays on the whole tile after the sides have been swapped.
                mContentView.startAnimation(animationScaleUp);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        mContentView.startAnimation(animationScaleDown);
    }

    /**
     * Sets the type's drawable by resource id as the initial front image.
     */
    private void addDefaultImage(ImageView imageView) {
        // Set placeholder images.
        imageView.setImageResource(getDefaultImageDrawableIdFromType(mEventTileData.getType()));
    }

    /**
     * Maps PARTY, MOVIES, STAGE and MUSIC to their own white drawables. Every other type falls
     * through to the default drawable.
     */
    @DrawableRes
    private int getDefaultImageDrawableIdFromType(EventItemAbstract.EventType eventType) {
        int drawableId;
        switch (eventType) {
            case PARTY:
                drawableId = R.drawable.event_party_white;
                break;
            case MOVIES:
                drawableId = R.drawable.event_kino_white;
                break;
            case STAGE:
                drawableId = R.drawable.event_buehne_white;
                break;
            case MUSIC:
                drawableId = R.drawable.event_konzert_white;
                break;
            default:
                drawableId = R.drawable.event_ausstellung_white;
                break;
        }
        return drawableId;
    }

    /**
     * Unregisters this listener, then takes the first server tile whose type equals the current
     * model's type and adopts it as the model. For example, with a MUSIC model and a result of
     * [PARTY, MUSIC], PARTY is skipped and the MUSIC tile's square-preferring URL is requested.
     */
    @Override
    public void onEventTilesQueryFinished(ArrayList<EventTileData> result) {
        LogWrapper.d("EventQuickSearchIcon", "onEventTilesQueryFinished");
        // Each request handled one time.
        ResourceRetrievalManager.getInstance().removeRequester(this);

        String url = null;

        for (EventTileData eventTileDataFromServerResponse : result) {

            LogWrapper.d("EventQuickSearchIcon", "mEventTileData.getType() = " + mEventTileData.getType() + " eventTileDataFromServerResponse.getType() = " + eventTileDataFromServerResponse.getType());
            if (mEventTileData.getType() != eventTileDataFromServerResponse.getType()) {
                continue;
            }
            // The adopted tile replaces the model, so onResourceRetrieved later checks incoming
            // URLs against this tile.
            mEventTileData = eventTileDataFromServerResponse;

            // Movie tiles ask for the biggest image, which is cropped to a square after download.
            // Other tiles prefer a square image.
            if (mEventTileData.getType() == EventItemAbstract.EventType.MOVIES) {
                // Prefer fullscreen image.
                url = mEventTileData.getBiggestEventTileImagesUrl();
            } else {
                // Prefer square image.
                url = mEventTileData.getBiggestButPreferSquareEventTileImagesUrl();
            }
            // Only the first matching tile is used, even if its URL is null.
            break;
        }

        LogWrapper.d("EventQuickSearchIcon", "onEventTilesQueryFinished: url = " + url);

        // With no matching tile, or a null URL, the placeholder is flipped in instead of
        // downloading anything.
        if (url == null) {
            showFallbackImage();
        } else {
            ResourceRetrievalManager.getInstance().getResource(url, this);
        }
    }

    /**
     * The error details are not used; any query failure leads to the placeholder flip.
     */
    @Override
    public void onEventTilesQueryError(String errorMessage, int errorCode) {
        // Each request handled one time.
        ResourceRetrievalManager.getInstance().removeRequester(this);
        showFallbackImage();
    }

    /**
     * The filter groups as (MOVIES and URL equals the biggest URL) or (URL equals the
     * square-preferring URL). A movie tile therefore accepts either URL, and other tiles accept
     * only the square-preferring one.
     */
    @Override
    public void onResourceRetrieved(final byte[] resourceData, String resourceUrl) {

        // Only handle a retrieved URL that belongs to this tile.
        if (!(mEventTileData.getType() == EventItemAbstract.EventType.MOVIES
                && resourceUrl.equals(mEventTileData.getBiggestEventTileImagesUrl())
                || resourceUrl.equals(mEventTileData.getBiggestButPreferSquareEventTileImagesUrl()))) {

            // A resource for any other URL is ignored: the progress bar stays visible and no flip
            // happens.
            return;

        }

        mHandler.post(new Runnable() {

            @Override
            public void run() {

                // Runs on the handler's thread, so all view changes here happen there.
                mProgressBar.setVisibility(View.INVISIBLE);

                // A failed decode gives null, which flipAnimation turns into the placeholder.
                Bitmap bitmap = BitmapFactory.decodeByteArray(resourceData, 0, resourceData.length);

                // Movie images are cut to a centred square without the side borders. For example,
                // 500x400 gives squareSize 386, y offset (400 - 386) / 2 = 7, and a 386x386 crop
                // from (57, 7). The height must be at least squareSize for createBitmap.
                if (bitmap != null && mEventTileData.getType() == EventItemAbstract.EventType.MOVIES) {
                    /**
                     * Because of white border on movie images, crop the borders.
                     */
                    int squareSize = bitmap.getWidth() - 2 * EventCategoryIcon.MOVIE_IMAGE_WHITE_BORDER_WIDTH;
                    Bitmap croppedBitmap = Bitmap.createBitmap(bitmap, EventCategoryIcon.MOVIE_IMAGE_WHITE_BORDER_WIDTH, (bitmap.getHeight() - squareSize) / 2, squareSize, squareSize);
                    flipAnimation(croppedBitmap);
                } else {
                    flipAnimation(bitmap);
                }
            } // EoF run()
        }); // EoF post Runnable
    }

    /**
     * Unlike showFallbackImage, this does not unregister the listener. It posts the progress bar
     * hide and the placeholder flip directly.
     */
    @Override
    public void onResourceRetrievalFailure(String resourceUrl) {
        mHandler.post(new Runnable() {

            @Override
            public void run() {

                mProgressBar.setVisibility(View.INVISIBLE);
                flipAnimation(null);

            } // EoF run()
        }); // EoF post Runnable
    }

    /**
     * Creator.
     */
    public EventQuickSearchIcon(Parcel in) {
        // Only superclass state is read from the parcel. The view, handler and model are rebuilt
        // on the first getIconView call.
        super(in);
    }

    /**
     * Parcelable factory that rebuilds icons of this exact class from a parcel and allocates typed
     * arrays of them.
     */
    public static final Parcelable.Creator<EventQuickSearchIcon> CREATOR = new Parcelable.Creator<EventQuickSearchIcon>() {
        @Override
        public EventQuickSearchIcon createFromParcel(Parcel parcel) {
            return new EventQuickSearchIcon(parcel);
        }

        @Override
        public EventQuickSearchIcon[] newArray(int size) {
            return new EventQuickSearchIcon[size];
        }
    };

}
