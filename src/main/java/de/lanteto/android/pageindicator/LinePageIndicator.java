package de.lanteto.android.pageindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import de.lanteto.android.widget.ExtendedViewPager;

/**
 * Draws one short line per page of a ViewPager, centred in the view; the line of the current page
 * is highlighted. For an ExtendedViewPager in rotation mode the two wrap-around copies at both
 * ends get no line of their own: they show as the pages they copy.
 */
public class LinePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private static final int SELECTED_COLOR = 0xFF1565C0;
    private static final int UNSELECTED_COLOR = 0xFFBDBDBD;

    private final Paint mPaintUnselected = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintSelected = new Paint(Paint.ANTI_ALIAS_FLAG);

    private ViewPager mViewPager;
    private int mCurrentPage;

    private final float mLineWidth;
    private final float mGapWidth;
    private final float mStrokeWidth;

    public LinePageIndicator(Context context) {
        this(context, null);
    }

    public LinePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);

        mLineWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        mGapWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        mStrokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());

        mPaintUnselected.setColor(UNSELECTED_COLOR);
        mPaintUnselected.setStrokeWidth(mStrokeWidth);
        mPaintSelected.setColor(SELECTED_COLOR);
        mPaintSelected.setStrokeWidth(mStrokeWidth);
    }

    /**
     * Binds the indicator to the pager. It may be called again, with the same or another pager, e.g.
     * after the pager got a new adapter.
     */
    public void setViewPager(ViewPager viewPager) {
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }
        mViewPager = viewPager;
        if (mViewPager != null) {
            mViewPager.addOnPageChangeListener(this);
            mCurrentPage = mViewPager.getCurrentItem();
        }
        requestLayout();
        invalidate();
    }

    private boolean isRotating() {
        return (mViewPager instanceof ExtendedViewPager) && ((ExtendedViewPager) mViewPager).isRotationMode()
                && mViewPager.getAdapter() != null && mViewPager.getAdapter().getCount() > 2;
    }

    /**
     * Number of lines to draw.
     */
    private int getLineCount() {
        if (mViewPager == null) {
            return 0;
        }
        PagerAdapter adapter = mViewPager.getAdapter();
        if (adapter == null) {
            return 0;
        }
        return isRotating() ? adapter.getCount() - 2 : adapter.getCount();
    }

    /**
     * Index of the line to highlight for the given pager position.
     */
    private int getLineIndex(int position) {
        if (!isRotating()) {
            return position;
        }
        int count = getLineCount();
        // Position 0 copies the last page, position count + 1 copies the first.
        if (position == 0) {
            return count - 1;
        } else if (position == count + 1) {
            return 0;
        }
        return position - 1;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        final int count = getLineCount();
        if (count == 0) {
            return;
        }
        int selected = getLineIndex(mCurrentPage);

        final float lineAndGapWidth = mLineWidth + mGapWidth;
        final float indicatorWidth = (count * lineAndGapWidth) - mGapWidth;
        final float verticalOffset = getPaddingTop() + ((getHeight() - getPaddingTop() - getPaddingBottom()) / 2.0f);
        final float horizontalOffset = getPaddingLeft() + ((getWidth() - getPaddingLeft() - getPaddingRight()) / 2.0f) - (indicatorWidth / 2.0f);

        for (int i = 0; i < count; i++) {
            float dx1 = horizontalOffset + (i * lineAndGapWidth);
            float dx2 = dx1 + mLineWidth;
            canvas.drawLine(dx1, verticalOffset, dx2, verticalOffset, (i == selected) ? mPaintSelected : mPaintUnselected);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getLineCount();
        int desiredWidth = (int) Math.ceil(getPaddingLeft() + getPaddingRight() + Math.max(0, count * (mLineWidth + mGapWidth) - mGapWidth));
        int desiredHeight = (int) Math.ceil(getPaddingTop() + getPaddingBottom() + mStrokeWidth);
        setMeasuredDimension(resolveSize(desiredWidth, widthMeasureSpec), resolveSize(desiredHeight, heightMeasureSpec));
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        mCurrentPage = position;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
