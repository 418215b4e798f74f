/*
 * Shows one picture of a gallery row, either as a thumbnail or as a full-size image with an
 * optional caption, and loads it from the CDN at a size derived from its own layout. onCreate
 * reads every setting from the fragment arguments; thumbnails request or drop their bitmap when a
 * caller passes scroll bounds to checkIfPositionIsOnScreenAndRequestImage, while full-size views
 * request once their first layout with a nonzero height arrives. requestImage records the URL in
 * mRequestUrl, and the retrieval callbacks act only on that URL, handing the bitmap to setImage,
 * which posts all view work to mHandler. A click opens GalleryActivity, and onPause deregisters
 * from ResourceRetrievalManager and clears the request flag.
 */
package de.lanteto.android.detail.row.gallery;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.BaseFragment;
import android.support.v4.content.ContextCompat;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.lanteto.android.R;
import de.lanteto.android.app.LantetoApplication;
import de.lanteto.android.cdn.CDNTemplateData;
import de.lanteto.android.cdn.ResourceRetrievalManager;
import de.lanteto.android.data.searchresult.SearchResultItemEntry;
import de.lanteto.android.gallery.GalleryActivity;
import de.lanteto.android.utils.LogWrapper;
import de.lanteto.android.utils.StringUtils;

/**
 * Row image fragment for {@link DetailGalleryRowFragment}.
 */
public class DetailGalleryRowImageFragment extends BaseFragment implements ResourceRetrievalManager.ResourceRetrievalManagerListener
{
    /**
     * Tag passed to LogWrapper for this class's debug output.
     */
    private static final String LOG_TAG = DetailGalleryRowImageFragment.class.getSimpleName();

    /**
     * The param is the users id
     */
    public static final String USER_ID_INTENT_PARAM = "userId";

    /**
     * The param is the content capture.
     */
    public static final String CONTENT_CAPTURE_INTENT_PARAM = "CONTENT_CAPTURE_INTENT_PARAM";

    /**
     * Param which specifies if this {@link DetailGalleryRowImageFragment} is
     * the last one on last column in gallery row.
     */
    public static final String IS_LAST_IMAGE_INTENT_PARAM = "lastImage";

    /**
     * Holds the cdn content id.
     */
    public static final String CDN_CONTENT_ID_INTENT_PARAM = "cdnContentId";

    /**
     * Holds the {@link SearchResultItemEntry} this
     * {@link DetailGalleryRowImageFragment} is connected to.
     */
    public static final String SEARCH_RESULT_ITEM_INTENT_PARAM = "searchResultItem";

    /**
     * Specifies initial width of {@link DetailGalleryRowImageFragment} .
     */
    public static final String INITIAL_WIDTH_INTENT_PARAM = "initialWidth";

    /**
     * Indicates type of this {@link DetailGalleryRowImageFragment}. See
     * {@link #TYPE_THUMBNAIL}, {@link #TYPE_FULLSIZE}.
     */
    public static final String VIEW_TYPE_INTENT_PARAM = "viewType";

    /**
     * Holds the width of the container {@link DetailGalleryRowFragment}.
     */
    public static final String CONTAINER_WIDTH = "DetailGalleryRowImageFragment.CONTAINER_WIDTH";

    /**
     * Holds the height of the container {@link DetailGalleryRowFragment}.
     */
    public static final String CONTAINER_HEIGHT = "DetailGalleryRowImageFragment.CONTAINER_HEIGHT";

    /**
     * Boolean param which indicates if GalleryActivity should be started when
     * user clicks on this {@link DetailGalleryRowImageFragment}.
     * Default is true.
     */
    public static final String OPENS_GALLERY_ACTIVITY_ON_CLICK_INTENT_PARAM = "opensGalleryActivityOnClick";

    /**
     * Indicates position of this {@link DetailGalleryRowImageFragment}
     * inside active thumbnail fragment layout.
     */
    public static final String ITEM_INDEX_INTENT_PARAM = "itemIndex";

    /**
     * Indicates that this {@link DetailGalleryRowImageFragment} preview image.
     */
    public static final int TYPE_THUMBNAIL = 0;

    /**
     * Indicates that this {@link DetailGalleryRowImageFragment} full image.
     */
    public static final int TYPE_FULLSIZE = 1;

    /**
     * Content damaged image.
     */
    private static Bitmap mContentDamagedImage;

    /**
     * Created in onCreate, so it is bound to the looper of that thread; setImage and removeImage
     * post view changes through it, whatever thread delivers the retrieval callbacks.
     */
    private Handler mHandler;

    /**
     * Root view inflated in onCreateView; its height bounds the requested image height and the
     * caption size.
     */
    private View mBaseLayout;

    /**
     * Holds the image; its padding is subtracted from the requested image size, and thumbnails set
     * its width.
     */
    private ViewGroup mImageContentContainer;

    private CustomImageView mCustomImageView;

    /**
     * Overlay shown over the image only when getForegroundImageBitmap returns a bitmap.
     */
    private ImageView mForegroundImageView;

    private ProgressBar mProgressBar;

    /**
     * Keeps requestImage to one request at a time; it is cleared by onPause, by a posted removal,
     * and by onCreateView when the fresh image view has no drawable.
     */
    private boolean mImageRequested;

    private String mUserId;

    private String mCDNContentId;

    /**
     * Width read from the arguments, 0 when absent; minus the container's horizontal padding it
     * becomes the requested image width.
     */
    private int mContainerWidth;

    /**
     * True while a removal runnable is queued, so repeated off-screen checks post only one.
     */
    private boolean mRemovalRequested = false;

    /**
     * Highlight view of thumbnails, shown from touch down until touch up or cancel.
     */
    private View mDetailGalleryRowImageFragmentTouchOverlay;

    /**
     * URL of the outstanding request; a callback for any other URL is ignored, and it is set back
     * to null once handled so a repeated delivery does nothing.
     */
    private String mRequestUrl = null;

    /**
     * Defaults to true when the argument is missing; when false a click does nothing.
     */
    private boolean mOpensGalleryActivityOnClick;

    private SearchResultItemEntry mSearchResultItemEntry;

    /**
     * Sent to GalleryActivity as selectedItemIndex.
     */
    private int mItemIndex;

    /**
     * Defaults to -1, the value of LayoutParams.MATCH_PARENT, when it is used as the thumbnail
     * container width.
     */
    private int mInitialFragmentWidth;

    private String mCapture;

    /**
     * Measured caption height, capped at a quarter of the base height; it is subtracted from the
     * requested image height and stays 0 for thumbnails and blank captions.
     */
    private int mTempCaptureTextViewHeight;

    /**
     * Only looked up for full-size views with a non-blank caption; while null, setImage skips all
     * caption layout.
     */
    private TextView mCaptureTextView;

    /**
     * TYPE_THUMBNAIL or TYPE_FULLSIZE; missing arguments give TYPE_FULLSIZE.
     */
    private int mType;

    /**
     * The last thumbnail gets no right-hand offset padding.
     */
    private boolean mIsLastImage;

    /**
     * Every read dereferences getArguments(), so arguments must be set before the fragment is
     * created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        mHandler = new Handler();
        mUserId = getArguments().getString(USER_ID_INTENT_PARAM);
        mCapture = getArguments().getString(CONTENT_CAPTURE_INTENT_PARAM);
        mCDNContentId = getArguments().getString(CDN_CONTENT_ID_INTENT_PARAM);
        mContainerWidth = getArguments().getInt(CONTAINER_WIDTH);
        mSearchResultItemEntry = getArguments().getParcelable(SEARCH_RESULT_ITEM_INTENT_PARAM);
        mOpensGalleryActivityOnClick = getArguments().getBoolean(OPENS_GALLERY_ACTIVITY_ON_CLICK_INTENT_PARAM, true);
        mItemIndex = getArguments().getInt(ITEM_INDEX_INTENT_PARAM, 0);
        mInitialFragmentWidth = getArguments().getInt(INITIAL_WIDTH_INTENT_PARAM, -1);
        mType = getArguments().getInt(VIEW_TYPE_INTENT_PARAM, TYPE_FULLSIZE);
        mIsLastImage = getArguments().getBoolean(IS_LAST_IMAGE_INTENT_PARAM, false);
        // A new instance has no request pending.
        mImageRequested = false;
    }

    /**
     * Only the user id is written; onCreate still takes all values, the user id included, from the
     * arguments.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putString(USER_ID_INTENT_PARAM, mUserId);
    }

    /**
     * Checks if the fragment has a position on the screen. If so, it requests
     * an image. If not the image will be removed.
     * 
     */
    public void checkIfPositionIsOnScreenAndRequestImage(Rect scrollBoundsRect)
    {
        Rect baseLayoutBounds = new Rect();
        mBaseLayout.getHitRect(baseLayoutBounds);

        // getLocalVisibleRect overwrites the passed rect with the visible part of the base layout
        // and returns true if any of it is visible; off-screen thumbnails drop their bitmap, while
        // full-size images keep theirs.
        if (mBaseLayout.getLocalVisibleRect(scrollBoundsRect))
        {
            requestImage();
        }
        else if (mType == TYPE_THUMBNAIL)
        {
            removeImage();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Clears a removal flag left by an earlier view so it cannot block removals on the new
        // one.
        mRemovalRequested = false;

        mBaseLayout = inflater.inflate(R.layout.detail_gallery_row_image_fragment, container, false);

        mImageContentContainer = (ViewGroup) mBaseLayout.findViewById(R.id.detailGalleryRowImageFragmentContentContainer);
        mImageContentContainer.addOnLayoutChangeListener(new View.OnLayoutChangeListener()
        {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight,
                    int oldBottom)
            {
                int widthWas = oldRight - oldLeft;

                if (v.getWidth() != widthWas)
                {
                }
            }
        });

        mCustomImageView = (CustomImageView) mBaseLayout.findViewById(R.id.detailGalleryRowImageFragmentImage);

        // A freshly inflated image view has no drawable, so the flag is cleared and a recreated
        // view can request its image again.
        if (mCustomImageView.getDrawable() == null)
        {
            mImageRequested = false;
        }

        mForegroundImageView = (ImageView) mBaseLayout.findViewById(R.id.detailGalleryRowImageFragmentForegroundImage);
        mProgressBar = (ProgressBar) mBaseLayout.findViewById(R.id.detailGalleryRowImageFragmentProgressBar);

        if (mBaseLayout != null)
        {
            mBaseLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    onFragmentClick();
                }
            });
        }

        if (mType == TYPE_THUMBNAIL)
        {
            mDetailGalleryRowImageFragmentTouchOverlay = mBaseLayout.findViewById(R.id.detailGalleryRowImageFragmentTouchOverlay);
            // Returns false so the events still reach the click listener set above.
            mBaseLayout.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    int action = event.getAction();
                    if (action == MotionEvent.ACTION_DOWN)
                    {
                        mDetailGalleryRowImageFragmentTouchOverlay.setVisibility(View.VISIBLE);
                    }
                    else if (MotionEvent.ACTION_CANCEL == action || MotionEvent.ACTION_UP == action)
                    {
                        mDetailGalleryRowImageFragmentTouchOverlay.setVisibility(View.INVISIBLE);
                    }

                    return false;
                }
            });

            // The container starts at the initial width with wrap-content height; setImage later
            // replaces the width with the bitmap width.
            RelativeLayout.LayoutParams imageContentContainerLayoutParams = (RelativeLayout.LayoutParams) mImageContentContainer
                    .getLayoutParams();
            imageContentContainerLayoutParams.width = mInitialFragmentWidth;
            imageContentContainerLayoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            mImageContentContainer.setLayoutParams(imageContentContainerLayoutParams);

            if (!mIsLastImage)
            {
                // Right padding keeps consecutive thumbnails apart; the other sides copy the
                // container's padding.
                int imageOffset = getResources().getDimensionPixelSize(R.dimen.detail_gallery_thumbnails_offset);
                mBaseLayout.setPadding(mImageContentContainer.getPaddingLeft(), mImageContentContainer.getPaddingTop(), imageOffset,
                        mImageContentContainer.getPaddingBottom());
            }
        }
        else
        {
            // 4 dp converted to pixels and truncated, e.g. 8 px on every side at a density of 2.0.
            int padding = (int) TypedValue
                    .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
            mBaseLayout.setPadding(padding, padding, padding, padding);
        }

        return mBaseLayout;
    }

    /**
     * TextView.setWidth fixes both minimum and maximum width, so measuring with spec 0, which is
     * UNSPECIFIED, yields the height of the text wrapped at that width.
     */
    private int calculateCaptureTextViewHeight(int width)
    {
        mCaptureTextView.setWidth(width);

        mCaptureTextView.measure(0, 0); // measurespec: do not care
        return mCaptureTextView.getMeasuredHeight();
    }

    /**
     * Full-size images wait for a laid-out base height, because the request size and caption cap
     * both depend on it.
     */
    @Override
    public void onStart()
    {
        super.onStart();

        if (mType == TYPE_FULLSIZE)
        {
            mBaseLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
            {
                @Override
                public void onGlobalLayout()
                {
                    // Layout passes that still report height 0 are ignored, leaving the listener
                    // in place for a later pass.
                    if (mBaseLayout.getHeight() != 0)
                    {
                        // The removal method was renamed in Jelly Bean; removing the listener
                        // makes this setup and the request run once per start.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                        {
                            mBaseLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                        else
                        {
                            mBaseLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }

                        if (!StringUtils.isNullOrEmpty(mCapture, true) && mType == TYPE_FULLSIZE)
                        {
                            mCaptureTextView = (TextView) mBaseLayout.findViewById(R.id.detailGalleryRowImageFragmentCaptureTextView);
                            mCaptureTextView.setText(mCapture);

                            RelativeLayout.LayoutParams captureTextViewLayoutParams = (RelativeLayout.LayoutParams) mCaptureTextView
                                    .getLayoutParams();
                            // Caption width is three quarters of the base width, e.g. 600 px for a
                            // base 800 px wide.
                            captureTextViewLayoutParams.width = mBaseLayout.getWidth() * 3 / 4;
                            mCaptureTextView.setLayoutParams(captureTextViewLayoutParams);

                            // With a base height of 1000 px a caption measuring 300 px is capped
                            // at 250, so the image request keeps at least three quarters of the
                            // height minus padding.
                            mTempCaptureTextViewHeight = calculateCaptureTextViewHeight(mBaseLayout.getWidth() * 3 / 4);
                            if (mTempCaptureTextViewHeight > mBaseLayout.getHeight() / 4)
                            {
                                mTempCaptureTextViewHeight = mBaseLayout.getHeight() / 4;
                            }
                        }

                        // Runs after the caption height is known, since requestImage subtracts it.
                        requestImage();
                    }
                }
            });
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Clearing the flag and deregistering means a later visibility check or start issues a
        // fresh request.
        mImageRequested = false;
        ResourceRetrievalManager.getInstance().removeRequester(this);
    }

    /**
     * Requests the image from the ResourceRetrievalManager.
     */
    private synchronized void requestImage()
    {
        // Synchronized with removeImage; the flag is set before the request goes out, so a second
        // call returns at once.
        if (!mImageRequested)
        {
            mImageRequested = true;

            LogWrapper.d(LOG_TAG, this + ": requestImage");

            // The requested size is container width minus horizontal padding by base height minus
            // caption height minus vertical padding, e.g. 720 width, 1000 height, 200 caption and
            // 8 px padding each side give 704 by 784; the URL is stored and the request registers
            // this fragment as listener.
            mProgressBar.setVisibility(View.VISIBLE);

            // create CDN request Url
            mRequestUrl = CDNTemplateData.getInstance().createUrl(
                    mContainerWidth - mImageContentContainer.getPaddingLeft() - mImageContentContainer.getPaddingRight(),
                    mBaseLayout.getHeight() - mTempCaptureTextViewHeight - mImageContentContainer.getPaddingTop() - mImageContentContainer.getPaddingBottom(), mCDNContentId);

            // request image from CDN
            ResourceRetrievalManager.getInstance().getResource(mRequestUrl, this);
        }
    }

    /**
     * Removes the image from the UI.
     * 
     */
    private synchronized void removeImage()
    {
        // Removal only happens when a bitmap is actually shown and no removal is already queued.
        if (!mRemovalRequested)
        {
            if (mCustomImageView.getDrawable() != null && mCustomImageView.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) mCustomImageView.getDrawable()).getBitmap() != null)
            {
                mRemovalRequested = true;

                // On the handler thread the request flag is cleared so the thumbnail requests
                // again when it comes back on screen, the fragment deregisters, and the bitmap is
                // dropped before the removal flag is reset.
                mHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        mImageRequested = false;
                        ResourceRetrievalManager.getInstance().removeRequester(DetailGalleryRowImageFragment.this);
                        mCustomImageView.setImageBitmap(null);

                        mRemovalRequested = false;
                    }
                });
            }
        }
    }

    /**
     * Sets a bitmap as image. If the bitmap is null, a default drawable is set.
     * 
     * @param bitmap
     *            Bitmap or null
     */
    private void setImage(final Bitmap bitmap)
    {
        final String requestUrl = mRequestUrl;
        // All view changes run on the handler's thread; a null bitmap shows the content damaged
        // image instead.
        mHandler.post(new Runnable()
        {
            public void run()
            {
                if (bitmap != null)
                {
                    // Thumbnails take the bitmap width, so each thumbnail in the row is as wide as
                    // its loaded image.
                    if (mType == TYPE_THUMBNAIL)
                    {
                        RelativeLayout.LayoutParams imageContentContainerLayoutParams = (RelativeLayout.LayoutParams) mImageContentContainer
                                .getLayoutParams();
                        imageContentContainerLayoutParams.width = bitmap.getWidth();
                        imageContentContainerLayoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                        mImageContentContainer.setLayoutParams(imageContentContainerLayoutParams);

                        // The background color is only applied while the fragment is attached.
                        if (isAdded())
                        {
                            mImageContentContainer.setBackgroundColor(ContextCompat.getColor(LantetoApplication.getComponent().context()
                                    .getApplicationContext(), R.color.detail_view_gallery_background_color));
                        }
                        mCustomImageView.setCustomScaleType(CustomImageView.CUSTOM_SCALE_TYPE_FIT_Y_DOWNSCALING_ONLY);
                    }
                    else
                    {
                        mCustomImageView.setCustomScaleType(CustomImageView.CUSTOM_SCALE_TYPE_NONE);
                    }

                    mCustomImageView.setImageBitmap(bitmap);
                    mCustomImageView.setVisibility(View.VISIBLE);

                    // isAdded guards getContext; the base class returns null here, so only
                    // subclasses that override it show an overlay.
                    if (isAdded() && getForegroundImageBitmap(getContext().getResources()) != null)
                    {
                        mForegroundImageView.setImageBitmap(getForegroundImageBitmap(getContext().getResources()));
                        mForegroundImageView.setVisibility(View.VISIBLE);
                    }

                    // Caption placement waits until the container has been laid out with the new
                    // bitmap.
                    if (mCaptureTextView != null)
                    {
                        mImageContentContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
                        {
                            @Override
                            public void onGlobalLayout()
                            {
                                if (mImageContentContainer.getHeight() != 0)
                                {
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                                    {
                                        mImageContentContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                    }
                                    else
                                    {
                                        mImageContentContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                    }

                                    // A container wider than the caption widens it and re-measures
                                    // its height without the quarter cap, e.g. caption 600 and
                                    // container 700 give a 700 px caption.
                                    if (mImageContentContainer.getWidth() > mCaptureTextView.getWidth())
                                    {
                                        RelativeLayout.LayoutParams captureTextViewLayoutParams = (RelativeLayout.LayoutParams) mCaptureTextView
                                                .getLayoutParams();
                                        captureTextViewLayoutParams.width = mImageContentContainer.getWidth();
                                        mCaptureTextView.setLayoutParams(captureTextViewLayoutParams);

                                        mTempCaptureTextViewHeight = calculateCaptureTextViewHeight(mImageContentContainer.getWidth());
                                    }

                                    // When image and caption together overflow the base, e.g. 850
                                    // + 200 against 1000, the image is pinned to the top and the
                                    // caption sits below it and scrolls.
                                    if (mImageContentContainer.getHeight() + mTempCaptureTextViewHeight > mBaseLayout.getHeight())
                                    {
                                        RelativeLayout.LayoutParams mImageContentContainerLayoutParams = (RelativeLayout.LayoutParams) mImageContentContainer
                                                .getLayoutParams();
                                        mImageContentContainerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                                        mImageContentContainer.setLayoutParams(mImageContentContainerLayoutParams);

                                        RelativeLayout.LayoutParams mCaptureTextViewLayoutParams = (RelativeLayout.LayoutParams) mCaptureTextView
                                                .getLayoutParams();
                                        mCaptureTextViewLayoutParams.addRule(RelativeLayout.BELOW,
                                                R.id.detailGalleryRowImageFragmentContentContainer);
                                        mCaptureTextView.setLayoutParams(mCaptureTextViewLayoutParams);
                                        mCaptureTextView.setMovementMethod(new ScrollingMovementMethod());
                                    }
                                    else
                                    {
                                        // Otherwise the free height is split in half: base 1000
                                        // and container 700 leave 150 per half, so a 200 px
                                        // caption goes to the bottom with the image above it,
                                        // while a 100 px caption sits directly below the image.
                                        if (mTempCaptureTextViewHeight > (mBaseLayout.getHeight() - mImageContentContainer.getHeight()) / 2)
                                        {
                                            RelativeLayout.LayoutParams mCaptureTextViewLayoutParams = (RelativeLayout.LayoutParams) mCaptureTextView
                                                    .getLayoutParams();
                                            mCaptureTextViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                                            mCaptureTextView.setLayoutParams(mCaptureTextViewLayoutParams);

                                            RelativeLayout.LayoutParams mImageContentContainerLayoutParams = (RelativeLayout.LayoutParams) mImageContentContainer
                                                    .getLayoutParams();
                                            mImageContentContainerLayoutParams
                                                    .addRule(RelativeLayout.ABOVE, R.id.detailGalleryRowImageFragmentCaptureTextView);
                                            mImageContentContainer.setLayoutParams(mImageContentContainerLayoutParams);
                                        }
                                        else
                                        {
                                            RelativeLayout.LayoutParams mCaptureTextViewLayoutParams = (RelativeLayout.LayoutParams) mCaptureTextView
                                                    .getLayoutParams();
                                            mCaptureTextViewLayoutParams.addRule(RelativeLayout.BELOW,
                                                    R.id.detailGalleryRowImageFragmentContentContainer);
                                            mCaptureTextView.setLayoutParams(mCaptureTextViewLayoutParams);
                                        }
                                    }

                                    // The caption becomes visible only after it has been placed.
                                    mCaptureTextView.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    }
                }
                else
                {
                    // set content damaged image
                    setContentDamagedImage();
                }

                // Hidden on success and failure alike, undoing the visibility set in requestImage.
                mProgressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Sets content damaged image.
     */
    private void setContentDamagedImage()
    {
        // The static bitmap is decoded once and then shared by every instance.
        if (mContentDamagedImage == null)
        {
            mContentDamagedImage = BitmapFactory.decodeResource(getResources(), android.R.drawable.ic_menu_report_image);
        }

        // stretch to full size
        mCustomImageView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        // Custom scaling is switched off so the framework CENTER scale type set below shows the
        // icon unscaled in the middle of the stretched view.
        mCustomImageView.setCustomScaleType(CustomImageView.CUSTOM_SCALE_TYPE_NONE);
        mCustomImageView.setImageBitmap(mContentDamagedImage);
        mCustomImageView.setScaleType(ImageView.ScaleType.CENTER);
        mCustomImageView.setVisibility(View.VISIBLE);
    }

    /**
     * Gets triggered when the user clicks on the fragment.
     */
    protected void onFragmentClick()
    {
        // Does nothing when clicks are disabled by the arguments or the activity is not
        // accessible.
        if (mOpensGalleryActivityOnClick && getWeakReferenceForActivity().isActivityAccessible())
        {
            // TODO duplicate code in DetailGalleryRowImageFragment and
            // DetailGalleryRowVideoFragment

            int id = ((View) getView().getParent().getParent()).getId();
            // The scroll view is found in the activity by the id of the fragment view's
            // grandparent, and its auto scrolling is stopped.
            CustomHorizontalScrollView scrollview = (CustomHorizontalScrollView) getWeakReferenceForActivity().get().findViewById(id);
            scrollview.stopAutoScrolling();

            // Without a search result entry, auto scrolling is stopped but no activity starts.
            if (mSearchResultItemEntry != null)
            {
                Intent intent = new Intent();
                // GalleryActivity receives the entry and this fragment's index as the initially
                // selected item.
                intent.setClass(getWeakReferenceForActivity().get(), GalleryActivity.class);
                intent.putExtra("entry", mSearchResultItemEntry);
                intent.putExtra("selectedItemIndex", mItemIndex);
                getWeakReferenceForActivity().get().startActivity(intent);
            }
        }
    }

    /**
     * Gets foreground image for the full size {@link BitmapDrawable}.
     * 
     * @param resources
     *            the resources.
     * @return the image for the full size {@link BitmapDrawable}.
     */
    protected Bitmap getForegroundImageBitmap(Resources resources)
    {
        // The base class shows no overlay; DetailGalleryRowVideoFragment overrides this with a
        // play image.
        return null;
    }

    @Override
    public void onResourceRetrieved(byte[] resourceData, String resourceUrl)
    {
        // Only the response for the current request is used; responses to earlier URLs are
        // dropped.
        if (mRequestUrl != null && mRequestUrl.equals(resourceUrl))
        {
            // BitmapFactory.decodeByteArray returns null for undecodable data, which setImage
            // turns into the content damaged image.
            Bitmap bitmap = BitmapFactory.decodeByteArray(resourceData, 0, resourceData.length);
            setImage(bitmap);

            mRequestUrl = null;
        }
    }

    @Override
    public void onResourceRetrievalFailure(String resourceUrl)
    {
        // A failure for the current URL is shown as the content damaged image through
        // setImage(null).
        if (mRequestUrl != null && mRequestUrl.equals(resourceUrl))
        {
            setImage(null);

            mRequestUrl = null;
        }
    }

    /**
     * Gets user id this fragment is loading image from.
     * 
     * @return user id this fragment is loading image from.
     */
    public String getUserId()
    {
        return mUserId;
    }
}
