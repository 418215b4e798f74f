/*
 * Shows a paged banner slider for verticals that advances on its own every few seconds.
 * initWithVerticals waits for the pager's first layout with a non-zero size, then asks every
 * vertical to load a banner sized to the pager width. Each success or failure callback is counted,
 * and when all have reported, the successful ones are placed in a FragmentPagerAdapter on the
 * handler's thread. With more than one banner, the list is padded with wrap-around copies so that
 * swiping past either end jumps back without animation. Any touch stops the automatic sliding.
 */
package de.lanteto.android.quicksearch.vertical;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import de.lanteto.android.R;
import de.lanteto.android.pageindicator.LinePageIndicator;
import de.lanteto.android.utils.DeviceUtils;
import de.lanteto.android.utils.LogWrapper;
import de.lanteto.android.vertical.Vertical;
import de.lanteto.android.widget.ExtendedViewPager;

import java.util.ArrayList;

/**
 * @brief The vertical slider. It gets all the verticals and slides them automatically.
 *
 */
public class QuickSearchVerticalSlider extends LinearLayout implements Vertical.OnVerticalBannerDownloadedListener {

    private ExtendedViewPager mExtendedViewPager;

    private FragmentManager mFragmentManager;

    private ProgressBar mProgressBar;

    private LinePageIndicator mLinePageIndicator;

    /**
     * Verticals whose banner loaded. Once loading finishes, the list also holds the wrap-around
     * copies and serves as the adapter's data source.
     */
    private ArrayList<Vertical> mFinalVerticalsList = new ArrayList<>();

    /**
     * Failed verticals are kept only to count them against the total.
     */
    private ArrayList<Vertical> mFailedToLoadImageVerticalsList = new ArrayList<>();

    /**
     * Per instance, so each slider keeps the list from its own initWithVerticals call.
     */
    private QuickSearchVerticalSliderPagerAdapter mAdapter;

    /**
     * Verticals passed to initWithVerticals. Their count decides when loading is complete.
     */
    private ArrayList<Vertical> mTempVerticalsList;

    /**
     * Delay in milliseconds between automatic page changes.
     */
    private static final int TIME_BETWEEN_SWITCHING_VERTICALS = 3000;

    private Runnable mSwitchVerticalRunnable = new Runnable() {
        @Override
        public void run() {

            // Advances one page and reschedules itself while the pager is not on the last index.
            // With wrap-around copies, the scroll listener moves the pager back to index 1 once
            // the move to the last copy settles, so the chain keeps running. With a single page,
            // the condition fails at once and the chain stops.
            if (mExtendedViewPager.getCurrentItem() < mExtendedViewPager.getAdapter().getCount() - 1) {
                mExtendedViewPager.setCurrentItem(mExtendedViewPager.getCurrentItem() + 1);
                mHandler.postDelayed(mSwitchVerticalRunnable, TIME_BETWEEN_SWITCHING_VERTICALS);
            }
        }
    };

    /**
     * Bound to the looper of the thread that constructs the view. Both the sliding runnable and
     * the completion step run there.
     */
    private Handler mHandler = new Handler();

    public QuickSearchVerticalSlider(Context context) {
        this(context, null);
    }

    public QuickSearchVerticalSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    private void initLayout() {
        // inflate layout
        addView(((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.quicksearch_vertical_slider, null));

        mExtendedViewPager = (ExtendedViewPager) findViewById(R.id.quicksearch_vertical_slider_view_pager);
        // Factor 10 is used while sliding automatically. onInterceptTouchEvent switches it to 3 on
        // the first touch.
        mExtendedViewPager.setScrollDurationFactor(10);
        mProgressBar = (ProgressBar) findViewById(R.id.quicksearch_vertical_slider_progress_bar);
        mLinePageIndicator = (LinePageIndicator) findViewById(R.id.quicksearch_vertical_slider_linepageindicator);
    }

    public void startSlidingAutomatically() {
        mHandler.postDelayed(mSwitchVerticalRunnable, TIME_BETWEEN_SWITCHING_VERTICALS);
    }

    public void initWithVerticals(ArrayList<Vertical> verticalsList, FragmentManager fm) {
        mTempVerticalsList = verticalsList;
        mFragmentManager = fm;

        // Banner choice depends on the pager's measured width, so loading waits for a layout pass
        // with non-zero width and height.
        mExtendedViewPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                int viewWidth = mExtendedViewPager.getWidth();
                int viewHeight = mExtendedViewPager.getHeight();
                // Make sure viewWidth and viewHeight is greater than zero. I put this condition so that
                // getViewTreeObserver().removeOnGlobalLayoutListener() is only called once
                if (viewWidth != 0 && viewHeight != 0) {
                    // The listener removes itself before starting downloads, so downloads start
                    // once per initWithVerticals call. The older removal method is used below API
                    // 16.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        mExtendedViewPager.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        mExtendedViewPager.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                    startDownloadingBannerImageForEachVerticalAndOnSuccessAddTheVerticalToTheViewPager(viewWidth, viewHeight);
                }
            }
        });


    }

    private void startDownloadingBannerImageForEachVerticalAndOnSuccessAddTheVerticalToTheViewPager(final int viewPagerWidth, final int viewPagerHeight) {
        LogWrapper.d("QuickSearchVerticalSlider", "viewPagerWidth: " + viewPagerWidth);
        mProgressBar.setVisibility(View.VISIBLE);

        if (getContext() == null) {
            return;
        }

        // Landscape tablets get a dedicated banner variant. Otherwise the banner is chosen by
        // pager width. Neither path uses the height.
        if (DeviceUtils.useTabletLayout() && getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            for (int i = 0; i < mTempVerticalsList.size(); i++) {
                mTempVerticalsList.get(i).loadVerticalBannerForLandscapeModeOnTablets(viewPagerWidth, this);
            }
        } else {
            for (int i = 0; i < mTempVerticalsList.size(); i++) {
                mTempVerticalsList.get(i).loadVerticalBanner(viewPagerWidth, Vertical.GET_SUITABLE_BANNER_BASED_ON_WIDTH, this);
            }
        }
    }


    @Override
    public void onVerticalBannerDownloadSuccessful(Vertical vertical) {
        // Each callback adds to one of the two lists. The completion check compares their combined
        // size with the input count.
        mFinalVerticalsList.add(vertical);
        checkAllVerticalImagesLoadedDone();
    }

    @Override
    public void onVerticalBannerDownloadFailed(Vertical vertical) {
        mFailedToLoadImageVerticalsList.add(vertical);
        checkAllVerticalImagesLoadedDone();
    }

    private void checkAllVerticalImagesLoadedDone() {

        // Completes when every vertical has reported once. For example, with 4 verticals, 3
        // successes and 1 failure trigger it. An empty input list produces no callbacks, so
        // loading never completes.
        if (mFinalVerticalsList.size() + mFailedToLoadImageVerticalsList.size() == mTempVerticalsList.size()) {
            // Posted to the handler so the adapter and views are set on the handler's thread,
            // whatever thread the callback arrived on.
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    onAllVerticalImagesLoadingAccomplished();
                }
            });
        }
    }

    private void onAllVerticalImagesLoadingAccomplished() {
        mAdapter = new QuickSearchVerticalSliderPagerAdapter(mFragmentManager);
        // If no banner loaded, the whole slider is hidden.
        if (mFinalVerticalsList.size() == 0) {
            setVisibility(View.GONE);
        } else {

            if (mFinalVerticalsList.size() > 1) {
                mExtendedViewPager.setRotationMode(true);
                // Keeps every page, including the two copies, alive off screen.
                mExtendedViewPager.setOffscreenPageLimit(mFinalVerticalsList.size() + 2);
                // wrap the list with copies of the last and first vertical for endless rotation
                mFinalVerticalsList.add(mFinalVerticalsList.get(0));
                // After a copy of the first item is added at the end, index size-2 is the original
                // last item, which is then copied to the front. For A, B, C the list becomes C, A,
                // B, C, A, and the real pages sit at indices 1 to 3.
                mFinalVerticalsList.add(0, mFinalVerticalsList.get(mFinalVerticalsList.size() - 2));

                mExtendedViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {

                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                        // When a scroll settles on a copy, the pager jumps without animation to
                        // the real page it mirrors. Index 0 (copy of the last) goes to count-2,
                        // and the last index (copy of the first) goes to 1.
                        if (state == ViewPager.SCROLL_STATE_IDLE) {
                            if (mExtendedViewPager.getCurrentItem() == 0) {
                                mExtendedViewPager.setCurrentItem(mExtendedViewPager.getAdapter().getCount() - 2, false);
                            } else if (mExtendedViewPager.getCurrentItem() == mExtendedViewPager.getAdapter().getCount() - 1) {
                                mExtendedViewPager.setCurrentItem(1, false);
                            }
                        }
                    }
                });
            }

            mExtendedViewPager.setAdapter(mAdapter);
            mLinePageIndicator.setViewPager(mExtendedViewPager);
            // Starts on index 1, the first real vertical. With a single vertical there are no
            // copies, and ViewPager clamps the index to 0.
            mExtendedViewPager.setCurrentItem(1, false);
            startSlidingAutomatically();
        }

        mProgressBar.setVisibility(View.GONE);

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Any touch cancels the pending automatic switch, and nothing here restarts it. Returning
        // false leaves the event to the children.
        mHandler.removeCallbacks(mSwitchVerticalRunnable);
        mExtendedViewPager.setScrollDurationFactor(3);
        return false;
    }


    /**
     * Creates one page fragment per entry of mFinalVerticalsList, so its count includes the
     * wrap-around copies.
     */
    private class QuickSearchVerticalSliderPagerAdapter extends FragmentPagerAdapter {

        public QuickSearchVerticalSliderPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return QuickSearchVerticalSliderPageFragment.newInstance(mFinalVerticalsList.get(position));
        }

        @Override
        public int getCount() {
            return mFinalVerticalsList.size();
        }

    }
}
