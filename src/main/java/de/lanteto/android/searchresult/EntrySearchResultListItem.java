/*
 * Builds and binds one search result row for a single entry. getView inflates a row or reuses a
 * recycled one, keeps its child views in a ViewHolder stored as the view's tag, and initView fills
 * in the name, rating stars, image, city, distance, opening state, call button and order button,
 * then starts compass tracking. The image is taken from the video preview, the logo, the photos or
 * the user photos, in that order. It is fetched through ResourceRetrievalManager and applied on
 * mHandler only if the holder still asks for that URL. Compass callbacks update the distance text,
 * at most once a second, and rotate the compass icon with a 700 ms animation. mHolder is shared by
 * all these steps and is replaced on each getView call.
 */
package de.lanteto.android.searchresult;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.lanteto.android.R;
import de.lanteto.android.app.BaseFragmentActivityWeakReference;
import de.lanteto.android.app.LantetoApplication;
import de.lanteto.android.app.fragments.map.MapFragmentItemInterface;
import de.lanteto.android.cdn.CDNTemplateData;
import de.lanteto.android.cdn.ResourceRetrievalManager;
import de.lanteto.android.compass.CompassLocationManager;
import de.lanteto.android.data.gasstations.SortType;
import de.lanteto.android.data.searchresult.SearchResultItemEntry;
import de.lanteto.android.entrymessage.EntryMessageActivity;
import de.lanteto.android.entrymessage.EntryMessageDialogFragment;
import de.lanteto.android.net.roa.ROAManager;
import de.lanteto.android.net.search.QuickSearchQueryConfiguration;
import de.lanteto.android.net.search.SearchQueryConfiguration;
import de.lanteto.android.net.search.TradeQueryConfiguration;
import de.lanteto.android.result.ResultListAdapter;
import de.lanteto.android.startup.ServerTime;
import de.lanteto.android.tracking.GoogleAnalyticsTracking;
import de.lanteto.android.utils.DeviceUtils;
import de.lanteto.android.utils.LogWrapper;
import de.lanteto.android.utils.StringUtils;
import de.lanteto.android.utils.SystemUtils;
import de.lanteto.android.webview.WebViewActivity;
import de.lanteto.android.webview.WebViewDialogFragment;

/**
 * Search result list item that displays a single result entry
 */
public class EntrySearchResultListItem implements SelectableSearchResultListItemInterface, ResourceRetrievalManager.ResourceRetrievalManagerListener, CompassLocationManager.OnLocationUpdateListener {

    /**
     * Tag for the debug logs written by the image callbacks.
     */
    private final static String LOG_TAG = EntrySearchResultListItem.class.getSimpleName();
    /**
     * The entry shown by this row. Every init method and click handler reads it without a null
     * check, so it must be set.
     */
    protected final SearchResultItemEntry mSearchResultItemEntry;
    private final SortType mSortType;
    /*
     * Tag for the EntryMessageDialogFragment
     */
    private static final String ENTRY_MESSAGE_DIALOG_FRAGMENT_TAG = "ENTRY_MESSAGE_DIALOG_FRAGMENT_TAG";

    /**
     * Holder for the views inside the list item to avoid the need to findViewById multiple times
     */
    protected static class ViewHolder {
        private final LinearLayout mRatingStarsContainer;
        /**
         * Holds exactly five stars. initRatingStars loops over this length, so a roundedScore
         * above five simply fills all five.
         */
        private final ImageView[] mRatingStarsImageViews;
        private final TextView mHeaderTextView;
        private final TextView mDistanceTextView;
        private final TextView mCityTextView;
        private final ImageView mEntryImageView;
        /**
         * When the layout has no media container, this is null and initImage skips all image work
         * for the row.
         */
        private RelativeLayout mImageContainer;
        private final ImageView mMediaEntryPlayButtonImage;
        private final LinearLayout mContentContainer;
        private final ProgressBar mProgressBar;
        private final LinearLayout mCallButton;
        private final Button mOrderButton;

        /** The padding of the content ViewGroup at the beginning of the view creation */
        private final int mContentViewPaddingLeft;

        /** The padding of the content ViewGroup at the beginning of the view creation */
        private final int mContentViewPaddingRight;

        /**
         * The three opening-flag views and the compass view may be missing from a layout.
         * initOpeningFlag, initDistance and startCompassLocationManager check them for null before
         * use.
         */
        private TextView mOpenFlagTextView;

        private ImageView mOpenFlagImageView;

        private RelativeLayout mOpenFlagContainer;

        private ImageView mCompassImageView;

        /**
         * Layout id this row was inflated from. getView compares it with getItemLayoutResourceId
         * so a recycled row of the other layout is not reused.
         */
        private int mLayoutResourceId;

        /**
         * URL last requested for this row, or null when none is pending. The image callbacks
         * compare against it so a late response for an earlier entry bound to the same row is
         * dropped.
         */
        private String mRequestedUrl;

        /**
         * findViewById returns null for any id the inflated layout lacks, so getters can return
         * null for optional parts.
         */
        protected ViewHolder(View contentView) {
            mRatingStarsContainer = (LinearLayout) contentView.findViewById(R.id.result_list_item_entry_rating_container);
            mRatingStarsImageViews = new ImageView[5];
            mRatingStarsImageViews[0] = (ImageView) contentView.findViewById(R.id.result_list_item_entry_rating_star_0);
            mRatingStarsImageViews[1] = (ImageView) contentView.findViewById(R.id.result_list_item_entry_rating_star_1);
            mRatingStarsImageViews[2] = (ImageView) contentView.findViewById(R.id.result_list_item_entry_rating_star_2);
            mRatingStarsImageViews[3] = (ImageView) contentView.findViewById(R.id.result_list_item_entry_rating_star_3);
            mRatingStarsImageViews[4] = (ImageView) contentView.findViewById(R.id.result_list_item_entry_rating_star_4);
            mHeaderTextView = (TextView) contentView.findViewById(R.id.result_list_item_entry_header);
            mDistanceTextView = (TextView) contentView.findViewById(R.id.result_list_item_entry_distance);
            mCityTextView = (TextView) contentView.findViewById(R.id.result_list_item_entry_city);
            mEntryImageView = (ImageView) contentView.findViewById(R.id.media_entry_imageView_global_id);
            mImageContainer = (RelativeLayout) contentView.findViewById(R.id.result_list_item_entry_media_layout);
            mMediaEntryPlayButtonImage = (ImageView) contentView.findViewById(R.id.media_entry_imageView_video_play_image);
            mContentContainer = (LinearLayout) contentView.findViewById(R.id.result_list_item_entry_content_frame_linear_layout);
            mProgressBar = (ProgressBar) contentView.findViewById(R.id.result_list_item_entry_image_progressBar);
            mCallButton = (LinearLayout) contentView.findViewById(R.id.result_list_item_entry_call_button);
            mOrderButton = (Button) contentView.findViewById(R.id.result_list_item_entry_offer_button);
            // Records the root view's padding at inflation, so later padding changes do not alter
            // what getDefaultPaddingLeft and getDefaultPaddingRight report.
            mContentViewPaddingLeft = contentView.getPaddingLeft();
            mContentViewPaddingRight = contentView.getPaddingRight();
            mOpenFlagTextView = (TextView) contentView.findViewById(R.id.result_list_item_open_textview);
            mOpenFlagImageView = (ImageView) contentView.findViewById(R.id.result_list_item_open_imageView);
            mOpenFlagContainer = (RelativeLayout) contentView.findViewById(R.id.result_list_item_open_layout);
            mCompassImageView = (ImageView) contentView.findViewById(R.id.result_list_item_compass);
        }

        public LinearLayout getContentContainer() {
            return mContentContainer;
        }

        public LinearLayout getRatingStarsContainer() {
            return mRatingStarsContainer;
        }

        public ImageView[] getRatingStarsImageViews() {
            return mRatingStarsImageViews;
        }

        public TextView getHeaderTextView() {
            return mHeaderTextView;
        }

        public TextView getDistanceTextView() {
            return mDistanceTextView;
        }

        public TextView getCityTextView() {
            return mCityTextView;
        }

        public ImageView getEntryImageView() {
            return mEntryImageView;
        }

        public RelativeLayout getImageContainer() {
            return mImageContainer;
        }

        public ProgressBar getProgressBar() {
            return mProgressBar;
        }

        public ImageView getVideoPlaybackImageView() {
            return mMediaEntryPlayButtonImage;
        }

        public LinearLayout getCallButton() {
            return mCallButton;
        }

        public Button getOrderButton() {
            return mOrderButton;
        }

        public int getContentViewPaddingLeft() {
            return mContentViewPaddingLeft;
        }

        public int getContentViewPaddingRight() {
            return mContentViewPaddingRight;
        }

        public RelativeLayout getOpenFlagContainer() {
            return mOpenFlagContainer;
        }

        public TextView getOpenFlagTextView() {
            return mOpenFlagTextView;
        }

        public ImageView getOpenFlagImageView() {
            return mOpenFlagImageView;
        }

        public ImageView getCompassImageView() {
            return mCompassImageView;
        }
    }

    /* default (small screen) image size */
    private static final int MEDIA_ENTRY_DEFAULT_IMAGE_SIZE = 100;

    /*  image size */
    private static final int MEDIA_ENTRY_NORMAL_IMAGE_SIZE = 200;

    /*  image size */
    private static final int MEDIA_ENTRY_LARGE_IMAGE_SIZE = 400;

    /*  image size */
    private static final int MEDIA_ENTRY_XLARGE_IMAGE_SIZE = 600;

    /** The holder instance for this view */
    protected ViewHolder mHolder;

    /**
     * Created lazily in initImage on the thread that first binds the row. setImageNotAvailable and
     * onResourceRetrieved post to it, so initImage must have run before either is used.
     */
    private Handler mHandler;

    /**
     * Animator of the most recent compass rotation. It is replaced on every call to
     * setCompassAngleAnimated.
     */
    private ObjectAnimator mObjectAnimator;

    /**
     * Active compass and location tracker, or null when not tracking. startCompassLocationManager
     * replaces it and removeLocationManagerAndAnimation stops and clears it.
     */
    private CompassLocationManager mCompassLocationManager;

    /**
     * Selection state. It is only stored and returned here and does not change any view.
     */
    private boolean mSelected = false;

    /**
     * Heading in degrees (0 to under 360) that the compass was last animated to. It starts at 0
     * and is the start point of the next rotation.
     */
    private float mLastDirection = 0;

    /**
     * Wall-clock time of the last distance text update. It starts at 0, so the first update always
     * passes the throttle in setDistance.
     */
    private long mLastDistanceUpdateTime;

    /**
     * Minimum gap between two distance text updates.
     */
    private static final long DISTANCE_UPDATE_INTERVAL_TIME_IN_MS = 1000;

    /**
     * True only when the image URL came from a video preview. It decides whether the play icon
     * appears after the image loads.
     */
    private boolean mShowPreviewButton;

    /**
     * Activity reference kept for click handlers, the compass manager and image sizing. getView
     * and initView receive their own reference as a parameter.
     */
    private BaseFragmentActivityWeakReference mBaseFragmentActivityWeakReference;

    /**
     * current query configuration
     */
    private SearchQueryConfiguration mQueryConfiguration;

    /** check if compass animtation is finished*/
    private boolean mCompassSetAngleAnimationFinished = true;

    /**
     * Default constructor
     *
     * @param searchResultItemEntry The result entry to be displayed in the item view
     */
    public EntrySearchResultListItem(final BaseFragmentActivityWeakReference baseFragmentActivityWeakReference, final SearchResultItemEntry searchResultItemEntry, final SortType sortType, final SearchQueryConfiguration queryConfiguration) {
        // Only stores the inputs. No view exists until getView inflates or reuses one.
        this.mBaseFragmentActivityWeakReference = baseFragmentActivityWeakReference;
        mSearchResultItemEntry = searchResultItemEntry;
        mSortType = sortType;
        mQueryConfiguration = queryConfiguration;
    }

    @Override
    public View getView(@NonNull BaseFragmentActivityWeakReference baseFragmentActivityWeakReference, View convertView, ViewGroup parent) {
        // Every convertView is assumed to carry a ViewHolder tag from this class. A row inflated
        // from the other layout lacks the matching views, so it is discarded and a new one is
        // inflated.
        if (convertView != null && ((ViewHolder) convertView.getTag()).mLayoutResourceId != getItemLayoutResourceId()) {
            convertView = null;
        }
        if (convertView == null) {
            // When the activity is no longer accessible, nothing is inflated and getView returns
            // null.
            if(baseFragmentActivityWeakReference.isActivityAccessible()) {
                final LayoutInflater li = LayoutInflater.from(baseFragmentActivityWeakReference.get());
                // Inflated without a parent, so layout params from the parent are not applied at
                // inflation.
                convertView = li.inflate(getItemLayoutResourceId(), null);
                mHolder = getViewHolder(convertView);
                mHolder.mLayoutResourceId = getItemLayoutResourceId();
                // The tag lets a later getView reuse the holder and lets the getDefaultPadding
                // methods read it.
                convertView.setTag(mHolder);
            }
        } else {
            // This item takes over the recycled holder. Resetting mRequestedUrl in initImage then
            // makes any late image for the previous entry miss the URL check.
            mHolder = (ViewHolder) convertView.getTag();
        }

        // Runs on both the fresh and the reused path, so a recycled row is fully rebound and no
        // field from the previous entry survives.
        initView(baseFragmentActivityWeakReference);

        return convertView;
    }

    /**
     * This method returns the layout resource id for the list item view.
     * Subclasses can override this method to change the view
     * @return The resource id for the list item view
     */
    protected int getItemLayoutResourceId() {
        final int itemLayoutResourceId;
        // Matches regardless of case. A null type makes equalsIgnoreCase return false, so such
        // entries get the standard layout.
        if ("residential".equalsIgnoreCase(mSearchResultItemEntry.type)) {
            itemLayoutResourceId = R.layout.result_list_item_entry_residential;
        }
        else {
            itemLayoutResourceId = R.layout.result_list_item_entry;
        }
        return itemLayoutResourceId;
    }

    /**
     * This method returns the view holder instance for the current view instance.
     * Subclasses can override this method to return a extended view holder instance
     * @param convertView The current ListView item view instance
     * @return The view holder for the current list item view
     */
    protected ViewHolder getViewHolder(View convertView) {
        // Subclasses return an extended holder here. getView stores whatever this returns as the
        // tag.
        return new ViewHolder(convertView);
    }

    /**
     * This method initializes the view for a list view item
     */
    protected void initView(@NonNull BaseFragmentActivityWeakReference baseFragmentActivityWeakReference) {
        // mHolder is null only if no row was ever inflated for this item.
        if (mHolder != null) {
            // Below API 16 only setBackgroundDrawable exists, and setBackground is used from API
            // 16 on. A fresh selector drawable is set on every bind.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                mHolder.getContentContainer().setBackgroundDrawable(ContextCompat.getDrawable(LantetoApplication.getComponent().context().getApplicationContext(), R.drawable.list_item_selector));
            } else {
                mHolder.getContentContainer().setBackground(ContextCompat.getDrawable(LantetoApplication.getComponent().context().getApplicationContext(), R.drawable.list_item_selector));
            }

            if(baseFragmentActivityWeakReference.isActivityAccessible()) {
                // Uses half the default padding on the left, top and right, and the full padding
                // at the bottom. For example, a 16 px dimension gives 8, 8, 8, 16.
                final int pixels = baseFragmentActivityWeakReference.get().getResources().getDimensionPixelSize(R.dimen.lanteto_default_padding);
                mHolder.getContentContainer().setPadding(pixels / 2, pixels / 2, pixels / 2, pixels);
            }

            // initImage has to run before any image callback because it creates mHandler. The
            // compass starts last because it depends on the compass view and showDistance.
            initName();
            initRatingStars();
            initImage();
            initAddress();
            initDistance();
            initOpeningFlag();
            initCallButton(baseFragmentActivityWeakReference);
            initOrderButton(baseFragmentActivityWeakReference);
            startCompassLocationManager();
        }
    }

    /**
     * This method initializes the (optional) rating stars in the view
     */
    protected void initRatingStars() {
        LogWrapper.d("EntrySearchResultListItem", "initRatingStars");
        // A layout without a rating container skips the stars entirely.
        if (mHolder.getRatingStarsContainer() != null) {
            LogWrapper.d("EntrySearchResultListItem", "initRatingStars: mSearchResultItemEntry.isRateable = " + mSearchResultItemEntry.isRateable);
            // Entries that cannot be rated hide the container in the else branch, using GONE so it
            // takes no space.
            if (mSearchResultItemEntry.isRateable) {
                mHolder.getRatingStarsContainer().setVisibility(View.VISIBLE);

                LogWrapper.d("EntrySearchResultListItem", "initRatingStars: mSearchResultItemEntry.ratingStats = " + mSearchResultItemEntry.ratingStats);
                if (mSearchResultItemEntry.ratingStats != null) {
                    // Star i is full when i < roundedScore. For example, roundedScore 3 fills
                    // stars 0, 1 and 2 and leaves 3 and 4 empty. Media entries use the green
                    // drawables.
                    for (int i = 0; i < mHolder.getRatingStarsImageViews().length; i++) {
                        if (mSearchResultItemEntry.isMediaEntry()) {
                            if (i < mSearchResultItemEntry.ratingStats.roundedScore) {
                                mHolder.getRatingStarsImageViews()[i].setImageResource(R.drawable.rating_full_star_green);
                            } else {
                                LogWrapper.d("EntrySearchResultListItem", i + " = rating_empty_star_green");
                                mHolder.getRatingStarsImageViews()[i].setImageResource(R.drawable.rating_empty_star_green);
                            }
                        } else {
                            if (i < mSearchResultItemEntry.ratingStats.roundedScore) {
                                mHolder.getRatingStarsImageViews()[i].setImageResource(R.drawable.rating_full_star);
                            } else {
                                mHolder.getRatingStarsImageViews()[i].setImageResource(R.drawable.rating_empty_star);
                            }
                        }
                    }
                } else {
                    // Without rating stats, every star is shown empty in the colour that matches
                    // the entry kind.
                    for (int i = 0; i < mHolder.getRatingStarsImageViews().length; i++) {
                        if (mSearchResultItemEntry.isMediaEntry()) {
                            mHolder.getRatingStarsImageViews()[i].setImageResource(R.drawable.rating_empty_star_green);
                        } else {
                            mHolder.getRatingStarsImageViews()[i].setImageResource(R.drawable.rating_empty_star);
                        }
                    }
                }
            } else {
                mHolder.getRatingStarsContainer().setVisibility(View.GONE);
            }
        }
    }

    /**
     * This method initializes the business name to be shown in the view
     */
    protected void initName() {
        // name itself must be non-null. A null displayName is written as empty text so a recycled
        // row does not keep the previous name.
        if (mSearchResultItemEntry.name.displayName != null) {
            mHolder.getHeaderTextView().setText(mSearchResultItemEntry.name.displayName);
        } else {
            mHolder.getHeaderTextView().setText("");
        }
        if (mSearchResultItemEntry.isMediaEntry()) {
            // From API 23 the context-free setTextAppearance is used, and older versions need the
            // overload that takes a context.
            if (android.os.Build.VERSION.SDK_INT >= 23){
                mHolder.getHeaderTextView().setTextAppearance(R.style.LantetoFontHeader_Bold_MediaEntry);
            } else {
                mHolder.getHeaderTextView().setTextAppearance(LantetoApplication.getComponent().context().getApplicationContext(), R.style.LantetoFontHeader_Bold_MediaEntry);
            }
        } else {
            if (android.os.Build.VERSION.SDK_INT >= 23){
                mHolder.getHeaderTextView().setTextAppearance(R.style.LantetoFontHeader_Bold_BasicEntry);
            } else {
                mHolder.getHeaderTextView().setTextAppearance(LantetoApplication.getComponent().context().getApplicationContext(), R.style.LantetoFontHeader_Bold_BasicEntry);
            }
        }
    }

    /**
     * This method initializes the (optional) image(s) to be shown in the view
     * If an image is to be shown, its URL is built via CDNTemplateData and the
     * resource is requested from the ResourceRetrievalManager
     */
    protected void initImage() {
        // The handler is bound to the looper of the thread running the first bind and is reused by
        // every later bind of this item.
        if (mHandler == null) {
            mHandler = new Handler();
        }

        if (mHolder.getImageContainer() != null) {
            // Clearing the URL first makes any response still pending for an earlier entry fail
            // the URL check. The placeholder stays until the new image arrives.
            mHolder.mRequestedUrl = null;
            setImageNotAvailable();

            mShowPreviewButton = false;

            // Width and height use the same value, so the requested image is square.
            final int imageMeasure = determineMediaEntryImageSize();

            String url = null;

            // Only the first video is checked. Its preview is read without a null check, and the
            // play button is enabled only if a URL results.
            if (mSearchResultItemEntry.content != null && mSearchResultItemEntry.content.videos != null && mSearchResultItemEntry.content.videos.length > 0) {
                final SearchResultItemEntry.EntryVideo media = mSearchResultItemEntry.content.videos[0];

                if (media != null) {
                    url = resourceUrl(imageMeasure, imageMeasure, media.preview.id, "videopreview");
                    if (url != null) {
                        mShowPreviewButton = true;
                    }
                }
            }

            if (url == null) {
                // The logo is used only when it has an id and hideRl is false.
                if (mSearchResultItemEntry.content != null && mSearchResultItemEntry.content.logo != null && mSearchResultItemEntry.content.logo.id != null && !mSearchResultItemEntry.content.logo.hideRl) {
                    url = resourceUrl(imageMeasure, imageMeasure, mSearchResultItemEntry.content.logo.id, "logo");
                }
            }

            if (url == null && mSearchResultItemEntry.content != null && mSearchResultItemEntry.content.photos != null) {
                // Takes the first photo that is non-null and not hidden. For example, photos
                // [hidden, visible, visible] give the URL of index 1.
                for (int i = 0; i < mSearchResultItemEntry.content.photos.size(); i++) {
                    final SearchResultItemEntry.EntryMedia media = mSearchResultItemEntry.content.photos.get(i);
                    if (media != null && !media.hideRl) {
                        url = resourceUrl(imageMeasure, imageMeasure, media.id, "foto");
                        break;
                    }
                }
            }

            // User photos are considered only when no video preview, logo or photo gave a URL. The
            // same first-visible rule applies.
            if (url == null && mSearchResultItemEntry.content != null && mSearchResultItemEntry.content.userPhotos != null) {
                for (int i = 0; i < mSearchResultItemEntry.content.userPhotos.size(); i++) {
                    final SearchResultItemEntry.EntryMedia media = mSearchResultItemEntry.content.userPhotos.get(i);
                    if (media != null && !media.hideRl) {
                        url = resourceUrl(imageMeasure, imageMeasure, media.id, "foto");
                        break;
                    }
                }
            }

            // With no URL the placeholder from setImageNotAvailable stays, and mRequestedUrl
            // remains null.
            if (url != null) {
                requestImage(url);
            }
        }
    }

    /**
     * Sets the city display string
     */
    protected void initAddress() {
        // A hidden address or a null city string both clear the text. address is read without a
        // null check when the address is visible.
        if (mSearchResultItemEntry.isAddressVisible) {
            if (mSearchResultItemEntry.address.cityDisplayString != null) {
                mHolder.getCityTextView().setText(mSearchResultItemEntry.address.cityDisplayString);
            } else {
                mHolder.getCityTextView().setText("");
            }
        } else {
            mHolder.getCityTextView().setText("");
        }
    }

    /**
     * Set the distance
     */
    protected void initDistance() {

        // Both views must exist because they are shown and hidden together.
        if (mHolder.getDistanceTextView() != null && mHolder.getCompassImageView() != null) {

            if (showDistance()) {
                final float pdis = mSearchResultItemEntry.additional.distance;
                final String pd;
                // Here the distance is in kilometres. Below 1 it is truncated to whole metres, so
                // 0.4567 gives "456 m". From 1 up it is shown with one decimal in the default
                // locale, so 2.36 gives "2.4 km".
                if (pdis < 1) {
                    pd = String.format("%d m", (int) (pdis * 1000));
                } else {
                    pd = String.format("%.1f km", pdis);
                }
                mHolder.getDistanceTextView().setText(pd);
                mHolder.getDistanceTextView().setVisibility(View.VISIBLE);
                mHolder.getCompassImageView().setVisibility(View.VISIBLE);
            } else {
                mHolder.getDistanceTextView().setVisibility(View.GONE);
                mHolder.getCompassImageView().setVisibility(View.GONE);
            }
        }
    }

    /**
     * This method initializes the view with OpeningFlag
     */
    protected void initOpeningFlag() {
        if (mHolder.getOpenFlagImageView() != null && mHolder.getOpenFlagTextView() != null) {
            final String openingFlag;

            // The state is unknown when there is no timestamp or no closing info. Because && binds
            // tighter than ||, the third test is age of at least a day AND secondsUntilClosing not
            // 0. An entry with 0 therefore still shows as open after a day.
            if (mSearchResultItemEntry.requestTimestamp == Long.MIN_VALUE || mSearchResultItemEntry.additional.secondsUntilClosing == Integer.MIN_VALUE
                    || (ServerTime.getInstance().getServerTimeInMilliseconds() - mSearchResultItemEntry.requestTimestamp) >= StringUtils.MILLISECONDS_DAY && mSearchResultItemEntry.additional.secondsUntilClosing != 0) {
                openingFlag = "k.A.";
                mHolder.getOpenFlagImageView().setImageResource(R.drawable.clockgray);
                mHolder.getOpenFlagTextView().setTextColor(Color.rgb(219, 219, 219));
            } else {
                // A value of exactly 0 is shown as open with no countdown.
                if (mSearchResultItemEntry.additional.secondsUntilClosing == 0) {
                    openingFlag = "offen";
                    mHolder.getOpenFlagTextView().setTextColor(Color.rgb(167, 192, 62));
                    mHolder.getOpenFlagImageView().setImageResource(R.drawable.clockopen);
                } else {
                    // Remaining seconds are the absolute closing value minus the seconds elapsed
                    // since the request. For example, 7200 with 1800 s elapsed gives 5400, which
                    // splits into 0 days, 1 hour and 30 minutes below.
                    final long seconds = (Math.abs(mSearchResultItemEntry.additional.secondsUntilClosing) - ((ServerTime.getInstance().getServerTimeInMilliseconds() - mSearchResultItemEntry.requestTimestamp) / 1000));

                    final int days = (int) (seconds / (24 * 3600));
                    final int hrs = (int) ((seconds - (days * 24 * 3600)) / 3600);
                    final int min = (int) ((seconds - (days * 24 * 3600) - (hrs * 3600)) / 60);

                    StringBuffer sb = new StringBuffer();

                    // The sign of secondsUntilClosing alone decides the result: negative gives the
                    // closed label, red text and the clockclosed icon, and positive gives the open
                    // label.
                    if (mSearchResultItemEntry.additional.secondsUntilClosing < 0) {
                        sb.append("geschlossen");
                        mHolder.getOpenFlagTextView().setTextColor(Color.rgb(255, 81, 81));
                        mHolder.getOpenFlagImageView().setImageResource(R.drawable.clockclosed);
                    } else {
                        sb.append("offen");
                        mHolder.getOpenFlagTextView().setTextColor(Color.rgb(167, 192, 62));
                        mHolder.getOpenFlagImageView().setImageResource(R.drawable.clockopen);
                    }
                    openingFlag = sb.toString();
                }
            }

            // Both branches set the text colour and icon before this, so a recycled row never
            // mixes states.
            mHolder.getOpenFlagTextView().setText(openingFlag);
        }
    }

    /**
     * This method initializes the call button (if a call button should be shown)
     */
    protected void initCallButton(@NonNull final BaseFragmentActivityWeakReference baseFragmentActivityWeakReference) {
        // Devices without telephony hide the button completely. The other branches only enable or
        // disable it.
        if (!LantetoApplication.getComponent().context().getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
            // no phone feature means there is no phone, also no cell
            // don't show "call" button
            mHolder.getCallButton().setVisibility(View.GONE);

        } else if (mSearchResultItemEntry.getPrimaryPhoneNumber() != null) {
            // The click handler reads the phone number again at click time. It reports the call
            // action and an analytics event before starting the call.
            mHolder.getCallButton().setEnabled(true);
            mHolder.getCallButton().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    ROAManager.sendAction(ROAManager.ROAAction.ROA_ACTION_CALL, mSearchResultItemEntry.getEntryId());
                    GoogleAnalyticsTracking.getInstance().sendGoogleTagEvent("result_list", "entry-event", "call");

                    SystemUtils.initPhoneCall(baseFragmentActivityWeakReference, mSearchResultItemEntry.getPrimaryPhoneNumber().getCallNumber());
                }
            });
        } else {
            // With no phone number the button stays visible but disabled.
            mHolder.getCallButton().setEnabled(false);
        }
    }

    /**
     * This method initializes the order button (if a offer/order button should be shown)
     */
    protected void initOrderButton(@NonNull final BaseFragmentActivityWeakReference baseFragmentActivityWeakReference) {
        // The enabled state and default label are set first so a recycled row starts from
        // defaults. The label is only set while the activity is accessible.
        mHolder.getOrderButton().setEnabled(true);
        if(baseFragmentActivityWeakReference.isActivityAccessible()) {
            mHolder.getOrderButton().setText(baseFragmentActivityWeakReference.get().getString(R.string.result_list_item_entry_send_message_button_label));
        }
        // The customer button wins only when both its URL and text are set. Otherwise vertical
        // data, then a primary mail address, is tried, and with none of these the button is
        // disabled.
        if (mSearchResultItemEntry.mCustomerButtonUrl != null && mSearchResultItemEntry.mCustomerButtonText != null) {
            mHolder.getOrderButton().setText(mSearchResultItemEntry.mCustomerButtonText);
            mHolder.getOrderButton().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Opens the URL with the item's stored activity reference rather than the
                    // method parameter.
                    SystemUtils.openUrl(mBaseFragmentActivityWeakReference, mSearchResultItemEntry.mCustomerButtonUrl);
                }
            });
        } else if (mSearchResultItemEntry.mVerticalData != null
                && !StringUtils.isNullOrEmpty(mSearchResultItemEntry.mVerticalData.mUrl, true)
                && !StringUtils.isNullOrEmpty(mSearchResultItemEntry.mVerticalData.mButtonLabelListEntry, true)) {

            // Both the vertical URL and the label must pass the isNullOrEmpty check. The label
            // becomes both the button text and the title of the web view.
            mHolder.getOrderButton().setText(mSearchResultItemEntry.mVerticalData.mButtonLabelListEntry);
            mHolder.getOrderButton().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    openVerticalForm(mSearchResultItemEntry.mVerticalData.mUrl, mSearchResultItemEntry.mVerticalData.mButtonLabelListEntry);
                }
            });
        } else if (mSearchResultItemEntry.getPrimaryMail() != null) {

            // Mail entries keep the default label set above and open the message form on click.
            mHolder.getOrderButton().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showEntryMessage();
                }
            });
        } else {
            mHolder.getOrderButton().setEnabled(false);
        }
    }

    /**
     * Sends an analytics event named after the query before opening the form.
     */
    private void openVerticalForm(String url, String activityTitle) {
        String action;

        // The event name gets a suffix only for a trade or quick search query. It is
        // "lead_listing_" plus the trade, and plain "lead_listing" for any other or null
        // configuration.
        if (mQueryConfiguration != null && mQueryConfiguration instanceof TradeQueryConfiguration) {
            action = "lead_listing_" + ((TradeQueryConfiguration) mQueryConfiguration).getTrade();
        } else if (mQueryConfiguration != null && mQueryConfiguration instanceof QuickSearchQueryConfiguration) {
            action = "lead_listing_" + ((QuickSearchQueryConfiguration) mQueryConfiguration).getSearchTrade();
        } else {
            action = "lead_listing";
        }

        GoogleAnalyticsTracking.getInstance().sendGoogleTagEvent("result_list", "element", action);

        openWebView(url, activityTitle);
    }

    private void openWebView(String url, String activityTitle) {

        // Tablet layouts show the page in a dialog fragment. Other layouts start WebViewActivity
        // with the URL and title as extras. Nothing happens when the activity is gone.
        if (DeviceUtils.useTabletLayout()) {
            //open vertical form on a dialog fragment
            if (mBaseFragmentActivityWeakReference.isActivityAccessible()) {
                final FragmentTransaction ft = mBaseFragmentActivityWeakReference.get().getSupportFragmentManager().beginTransaction();
                // Create and show the dialog.
                final WebViewDialogFragment webViewDialogFragment = WebViewDialogFragment.newInstance(url, activityTitle);
                webViewDialogFragment.show(ft, "VERTICAL_FORM_DIALOG_FRAGMENT_TAG");
            }
        } else {
            if (mBaseFragmentActivityWeakReference.isActivityAccessible()) {
                //open vertical form in the WebViewActivity
                final Intent intent = new Intent();
                intent.setClass(mBaseFragmentActivityWeakReference.get(), WebViewActivity.class);
                intent.putExtra("WebViewActivity.URL_INTENT_PARAM", url);
                intent.putExtra("WebViewActivity.ACTIVITY_TITLE", activityTitle);
                mBaseFragmentActivityWeakReference.get().startActivity(intent);
            }
        }

    }

    /**
     * start compasslocationmanager
     */
    public void startCompassLocationManager() {
        // Compass tracking runs only if the layout has a compass view, the entry has a map
        // position and a distance is shown. Each call replaces the previous manager.
        removeLocationManagerAndAnimation();
        if (mHolder != null && mHolder.getCompassImageView() != null && mSearchResultItemEntry.isShowableInMap() && showDistance()) {
            // The manager gets the stored activity reference, longitude before latitude, and this
            // item as listener for status, availability and location callbacks.
            mCompassLocationManager = new CompassLocationManager(mBaseFragmentActivityWeakReference);
            if (mCompassLocationManager != null) {
                mCompassLocationManager.start(mSearchResultItemEntry.getLongitude(), mSearchResultItemEntry.getLatitude(), this);
            }
        }
    }

    /**
     * Distance and compass are shown only for a positive distance on an entry whose address is
     * visible. For example, a distance of 0 hides both views and no tracking starts.
     */
    private boolean showDistance() {
        return mSearchResultItemEntry.additional != null && mSearchResultItemEntry.additional.distance > 0 && mSearchResultItemEntry.isAddressVisible;
    }

    @Override
    public ResultListAdapter.ItemViewType getViewType() {
        return ResultListAdapter.ItemViewType.ENTRY;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    public SearchResultItemEntry getSearchResultItemEntry() {
        return mSearchResultItemEntry;
    }

    @Override
    public int getDefaultPaddingLeft(View view) {
        // Reads the padding recorded at inflation from the tag, so the view must come from this
        // class's getView.
        return ((EntrySearchResultListItem.ViewHolder) view.getTag()).getContentViewPaddingLeft();
    }

    @Override
    public int getDefaultPaddingRight(View view) {
        return ((EntrySearchResultListItem.ViewHolder) view.getTag()).getContentViewPaddingRight();
    }

    @Override
    public void setSelected(boolean selected) {
        // Only stored. No view changes with selection here.
        mSelected = selected;
    }

    @Override
    public boolean isSelected() {
        return mSelected;
    }

    @Override
    public MapFragmentItemInterface getAssociatedMapItem() {
        // The entry itself serves as the map item for this row.
        return this.getSearchResultItemEntry();
    }

	/*
     * Listener for CompassLocationManager
	 */

    @Override
    public void onStatusChanged(final int statusCode) {

        // Status codes other than the three handled leave the icon unchanged.
        switch (statusCode) {
		/*
		 * status 0 or 2: show the inactive compass
		 */
            case CompassLocationManager.STATUS_WAITING_FOR_DATA:
            case CompassLocationManager.STATUS_NO_VALID_GPS_COORDINATE_RECEIVED_BUT_GO_ON_WAITING:
                mHolder.getCompassImageView().setImageResource(R.drawable.locatorlistinactive);
                break;
		/*
		 * status 1: show the active compass
		 */
            case CompassLocationManager.STATUS_DELIVERING_DATA:
                mHolder.getCompassImageView().setImageResource(R.drawable.locatorlist);
                break;
        }

    }

    @Override
    public void dataAvailability(final int providerTypeCode) {

        // The compass is shown with the inactive icon unless the provider code reports no compass.
        // INVISIBLE keeps its space, so the distance text does not shift.
        if (providerTypeCode != CompassLocationManager.DISTANCE_AND_COMPASS_UNAVAILABLE && providerTypeCode != CompassLocationManager.ONLY_DISTANCE_AVAILABLE) {
            mHolder.getCompassImageView().setVisibility(View.VISIBLE);
            mHolder.getCompassImageView().setImageResource(R.drawable.locatorlistinactive);
        } else {
            mHolder.getCompassImageView().setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onLocationUpdate(double distance, float direction) {
        // A distance update is ignored when the row hides distance or the value is the invalid
        // marker. setDistance throttles the rest.
        if (showDistance() && distance != CompassLocationManager.DISTANCE_IS_INVALID_VALUE) {
            setDistance(distance);
        }

        // New headings arriving while a rotation is still running are dropped. onAnimationEnd sets
        // the flag back to true.
        if (direction != CompassLocationManager.COMPASS_ANGLE_IS_INVALID_VALUE && mCompassSetAngleAnimationFinished) {
            mCompassSetAngleAnimationFinished = false;

            /*
			 * 0 <= direction < 360
			 *
			 * compass switches to zero from 359 to 0 or 0 to 359 cause animation in the wrong way
			 *
			 * solution: don't animate from zero to 359 or 359 to 0 (with the caution that you can
			 * look in each sequence 180 degrees, so direction between last and actual is 180 degrees)
			 */
            /*
			 * set origin to last direction
			 */
            float startDirection = mLastDirection;
            // Both ends start as raw headings and one of them may be shifted by 360 below.
            float destinationDirection = direction;
			/*
			 * set clockwise = true, if direction > 180+last (e.g. you look from 0 to 200)
			 * set clockwise = false, if 359>=last > direction +180 (e.g. you look from 270 to 50)
			 */
            final boolean clockwise = ((direction - mLastDirection + (direction - mLastDirection < 0 ? 360 : 0)) >= 180);

			/*
			 * the animation would cross the 0/360 boundary if clockwise and direction > last,
			 * or counterclockwise and direction < last
             */
            final boolean changeAngleBeyond = ((clockwise && direction > mLastDirection) || (!clockwise && direction < mLastDirection));

			/*
			 * if clockwise, reduce the destination by 360 (do not animate from 0 to 359 or 359 to 0)
			 */
            if (changeAngleBeyond && clockwise) {
                // Example: last 10 and direction 350 give a difference of 340, so clockwise is
                // true and direction > last. The destination becomes -10, so the compass turns 20
                // degrees from 10 to -10 instead of 340.
                destinationDirection -= 360;
                /*
                  if clockwise = false, reduce last by 360 (do not animate from 0 to 359 or 359 to 0)
			     */
            } else if (changeAngleBeyond) {
                // Example: last 350 and direction 10 give -340 + 360 = 20, so clockwise is false
                // and direction < last. The start becomes -10, and the animation runs from -10 to
                // 10.
                startDirection -= 360;
            }

            // Example without wrap: last 10 and direction 50 give a difference of 40, so
            // changeAngleBeyond is false and the animation runs directly from 10 to 50.
            setCompassAngleAnimated(startDirection, destinationDirection);
            // Stores the raw heading, not the shifted value. A rotation that ended at -10 looks
            // the same as 350, so the next animation starting from 350 shows no jump.
            mLastDirection = direction;
        }
    }

    private void setDistance(double distance) {

        // At most one text update per second. Values arriving in between are dropped, not queued.
        if (System.currentTimeMillis() >= mLastDistanceUpdateTime + DISTANCE_UPDATE_INTERVAL_TIME_IN_MS) {
            // Here the distance is in metres. 1500 gives "1.5 km", and 849.6 rounds to "850 m".
            if (distance >= 1000) {
                mHolder.getDistanceTextView().setText(String.format(
                        "%.1f km", distance/1000));
            } else {
                mHolder.getDistanceTextView().setText(String.format(
                        "%.0f m", distance));
            }
            mLastDistanceUpdateTime = System.currentTimeMillis();
        }
    }

    /**
     * @param angleFrom Angle from were to animate
     * @param angleTo   Angle to were to animate
     */
    public void setCompassAngleAnimated(final float angleFrom, final float angleTo) {

        // Animates the view's rotation property between the two angles over 700 ms. angleFrom may
        // be negative after the wrap adjustment in onLocationUpdate.
        mObjectAnimator = ObjectAnimator.ofFloat(mHolder.getCompassImageView(), "rotation", angleFrom, angleTo);
        mObjectAnimator.setDuration(700);
        mObjectAnimator.start();
        mObjectAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(final Animator animator) {
                //nothing to do
            }

            @Override
            public void onAnimationEnd(final Animator animator) {
                // Releases the gate in onLocationUpdate so the next heading can start a new
                // rotation.
                mCompassSetAngleAnimationFinished = true;
            }

            @Override
            public void onAnimationCancel(final Animator animator) {
                //nothing to do
            }

            @Override
            public void onAnimationRepeat(final Animator animator) {
                //nothing to do
            }
        });
    }

    private void showEntryMessage() {
        // The extras carry the entry id and display name. The tablet path passes them to the
        // dialog fragment, and other layouts send them to EntryMessageActivity.
        final Intent intent = new Intent();
        intent.putExtra("entryMessageEntryId", mSearchResultItemEntry.getEntryId());
        intent.putExtra("entryMessageEntryTitle", mSearchResultItemEntry.name.displayName);

        if (mBaseFragmentActivityWeakReference.isActivityAccessible()) {
            if (DeviceUtils.useTabletLayout()) {
                final FragmentManager fm = mBaseFragmentActivityWeakReference.get().getSupportFragmentManager();
                final FragmentTransaction ft = fm.beginTransaction();
                final EntryMessageDialogFragment entryMessageDialogFragment = EntryMessageDialogFragment.newInstance(intent.getExtras());
                entryMessageDialogFragment.show(ft, ENTRY_MESSAGE_DIALOG_FRAGMENT_TAG);
            } else {
                intent.setClass(mBaseFragmentActivityWeakReference.get(), EntryMessageActivity.class);
                mBaseFragmentActivityWeakReference.get().startActivity(intent);
            }
        }
    }

    protected void requestImage(final String url) {
        // Without an image view nothing is requested and mRequestedUrl is left unchanged.
        if (mHolder.getEntryImageView() != null) {
            // Set before the request so the callbacks can check the response against it.
            mHolder.mRequestedUrl = url;
            if (url == null) {
                setImageNotAvailable();
            } else {
                if (mHolder.getProgressBar() != null) {
                    // The progress bar stays visible until a successful image or
                    // setImageNotAvailable hides it.
                    mHolder.getProgressBar().setVisibility(View.VISIBLE);
                }
                // Registers this item as the listener. The result arrives in onResourceRetrieved
                // or onResourceRetrievalFailure.
                ResourceRetrievalManager.getInstance().getResource(url, this);
            }
        }
    }

    private String resourceUrl(final int imageWidth, final int imageHeight, final String resourceId, final String templateGroup) {
        // Looks up the template for this size and group before createUrl builds the URL from the
        // size and resource id alone.
        CDNTemplateData.getInstance().getTemplateForSize(imageWidth, imageHeight, templateGroup);
        return CDNTemplateData.getInstance().createUrl(imageWidth, imageHeight, resourceId);
    }

    @Override
    public void onResourceRetrieved(final byte[] resourceData, final String resourceUrl) {
        // Decoded on the calling thread before posting. Bytes that do not decode give null and
        // take the failure path.
        final Bitmap bitmap = BitmapFactory.decodeByteArray(resourceData, 0, resourceData.length);

        if (bitmap == null) {
            onResourceRetrievalFailure(resourceUrl);
            return;
        }

        LogWrapper.d(LOG_TAG, "bitmap: " + bitmap.getWidth());
        LogWrapper.d(LOG_TAG, "bitmap: " + bitmap.getHeight());

        // Posted to mHandler so the view changes run on the handler's thread.
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                // Drops the bitmap when the row has since requested a different URL or none at
                // all.
                if (mHolder.mRequestedUrl == null || !mHolder.mRequestedUrl.equals(resourceUrl)) {
                    return;
                }
                if (mHolder.getProgressBar() != null) {
                    mHolder.getProgressBar().setVisibility(View.GONE);
                }

                mHolder.getEntryImageView().setImageBitmap(bitmap);

                LogWrapper.d(LOG_TAG, "mHolder.getEntryImageView().getWidth() = " + mHolder.getEntryImageView().getWidth());
                LogWrapper.d(LOG_TAG, "mHolder.getEntryImageView().getHeight() = " + mHolder.getEntryImageView().getHeight());
                // A transparent background replaces the gray placeholder. The click listener is
                // removed because the upload prompt no longer applies.
                mHolder.getEntryImageView().setBackgroundColor(ContextCompat.getColor(LantetoApplication.getComponent().context().getApplicationContext(), R.color.sysTransparent));
                mHolder.getEntryImageView().setOnClickListener(null);
                mHolder.getEntryImageView().setClickable(false);

                // The play icon appears only for a video preview. Its visibility was reset to GONE
                // by setImageNotAvailable during the bind.
                if (mShowPreviewButton) {
                    mHolder.getVideoPlaybackImageView().setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onResourceRetrievalFailure(final String resourceUrl) {
        // A row that shows another entry by now keeps its own image.
        if (resourceUrl != null && resourceUrl.equals(mHolder.mRequestedUrl)) {
            // Shows the placeholder only for the URL this row still waits for.
            setImageNotAvailable();
        }
    }

    private void setImageNotAvailable() {
        // Posted so it can run from resource callbacks as well as during a bind, and so it runs
        // before any later posted image for the same row.
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                if (mHolder.getProgressBar() != null) {
                    mHolder.getProgressBar().setVisibility(View.GONE);
                }

                mHolder.getVideoPlaybackImageView().setVisibility(View.GONE);

                mHolder.getEntryImageView().setBackgroundColor(ContextCompat.getColor(LantetoApplication.getComponent().context().getApplicationContext(), R.color.sysLtGray));
                // Editable entries show an upload icon. A click sends a local broadcast with the
                // entry as an extra, asking the list fragment to open the detail view and start a
                // photo upload.
                if (mSearchResultItemEntry.isEditable()) {
                    mHolder.getEntryImageView().setImageResource(R.drawable.result_list_photo_upload);
                    mHolder.getEntryImageView().setClickable(true);
                    mHolder.getEntryImageView().setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            LogWrapper.d(LOG_TAG, "startPhotoUploadIntent");

                            final Intent startPhotoUploadIntent = new Intent();
                            startPhotoUploadIntent.setAction("EntrySearchResultListFragment.ACTION_OPEN_DETAIL_VIEW_AND_START_PHOTO_UPLOAD");
                            startPhotoUploadIntent.putExtra("EntrySearchResultListFragment.ACTION_OPEN_DETAIL_VIEW_AND_START_PHOTO_UPLOAD_ITEM_INTENT_PARAM", mSearchResultItemEntry);
                            LocalBroadcastManager.getInstance(LantetoApplication.getComponent().context().getApplicationContext()).sendBroadcast(startPhotoUploadIntent);
                        }
                    });
                } else {
                    // Other entries get a camera icon that is not clickable, which also clears an
                    // upload listener left by a previous entry.
                    mHolder.getEntryImageView().setImageResource(R.drawable.kamera_icon);
                    mHolder.getEntryImageView().setOnClickListener(null);
                    mHolder.getEntryImageView().setClickable(false);
                }
            }
        });
    }

    /**
     * Returns 100 when the activity is gone or the size class is undefined. Otherwise small gives
     * 100, normal 200, large 400 and xlarge 600.
     */
    private int determineMediaEntryImageSize() {
        int imageMeasure = MEDIA_ENTRY_DEFAULT_IMAGE_SIZE;

        if (mBaseFragmentActivityWeakReference.isActivityAccessible()) {
            // The mask keeps only the screen size class bits of screenLayout.
            final int screenSize = mBaseFragmentActivityWeakReference.get().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
            switch (screenSize) {
                case Configuration.SCREENLAYOUT_SIZE_SMALL:
                    imageMeasure = MEDIA_ENTRY_DEFAULT_IMAGE_SIZE;
                    break;
                case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                    imageMeasure = MEDIA_ENTRY_NORMAL_IMAGE_SIZE;
                    break;
                case Configuration.SCREENLAYOUT_SIZE_LARGE:
                    imageMeasure = MEDIA_ENTRY_LARGE_IMAGE_SIZE;
                    break;
                case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                    imageMeasure = MEDIA_ENTRY_XLARGE_IMAGE_SIZE;
                    break;
                default:
                    //do nothing
                    break;
            }
        }
        return imageMeasure;
    }

    /**
     * Stops tracking and clears the manager. A second call finds the field null and does nothing.
     */
    public void removeLocationManagerAndAnimation() {
        if (mCompassLocationManager != null) {
            mCompassLocationManager.stop();
            mCompassLocationManager = null;

        }
    }

}
