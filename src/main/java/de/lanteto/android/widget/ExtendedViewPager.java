package de.lanteto.android.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import de.lanteto.android.utils.LogWrapper;

import java.lang.reflect.Field;

/**
 * ViewPager that can
 * - block paging by touch (setSwipeEnabled), so pages change only through code, e.g. tabs,
 * - slow down or speed up the page change animation (setScrollDurationFactor),
 * - be marked as rotating endlessly (setRotationMode). The adapter then holds a copy of the last
 *   page at index 0 and a copy of the first page at the last index; page indicators skip them.
 */
public class ExtendedViewPager extends ViewPager {

    private static final String LOG_TAG = "ExtendedViewPager";

    private boolean mSwipeEnabled = true;

    private boolean mRotationMode = false;

    private ScrollerCustomDuration mScroller = null;

    public ExtendedViewPager(Context context) {
        super(context);
        initScroller();
    }

    public ExtendedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScroller();
    }

    /**
     * ViewPager keeps its Scroller private, so it is replaced by one whose animation duration can
     * be scaled. If that fails, the pager keeps its own Scroller and the factor has no effect.
     */
    private void initScroller() {
        try {
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            Field interpolator = ViewPager.class.getDeclaredField("sInterpolator");
            interpolator.setAccessible(true);

            mScroller = new ScrollerCustomDuration(getContext(), (Interpolator) interpolator.get(null));
            scroller.set(this, mScroller);
        } catch (Exception e) {
            LogWrapper.e(LOG_TAG, "Could not replace the scroller: " + e.getMessage());
        }
    }

    /**
     * Enables or disables paging by swiping. Pages can still be changed with setCurrentItem.
     */
    public void setSwipeEnabled(boolean enabled) {
        mSwipeEnabled = enabled;
    }

    /**
     * Scales the duration of the page change animation. 1 is the ViewPager's own duration, 2 takes
     * twice as long.
     */
    public void setScrollDurationFactor(double scrollFactor) {
        if (mScroller != null) {
            mScroller.setScrollDurationFactor(scrollFactor);
        }
    }

    public void setRotationMode(boolean rotationMode) {
        mRotationMode = rotationMode;
    }

    public boolean isRotationMode() {
        return mRotationMode;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // With swiping disabled the pager takes no touch away from its pages.
        return mSwipeEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mSwipeEnabled && super.onTouchEvent(event);
    }

    /**
     * Scroller whose durations are multiplied by a factor.
     */
    private static class ScrollerCustomDuration extends Scroller {

        private double mScrollFactor = 1;

        public ScrollerCustomDuration(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        public void setScrollDurationFactor(double scrollFactor) {
            mScrollFactor = scrollFactor;
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, (int) (duration * mScrollFactor));
        }
    }
}
