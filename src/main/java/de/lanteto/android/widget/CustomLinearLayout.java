package de.lanteto.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * LinearLayout that tells a listener about every change of its position or size.
 */
public class CustomLinearLayout extends LinearLayout {

    /**
     * Informed after the layout has placed its children, whenever its bounds have changed.
     */
    public interface LayoutSizeChangedListener {
        /**
         * The new bounds of the layout, relative to its parent.
         */
        void onLayoutSizeChanged(int left, int top, int right, int bottom);
    }

    private LayoutSizeChangedListener mLayoutSizeChangedListener;

    public CustomLinearLayout(Context context) {
        super(context);
    }

    public CustomLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setLayoutSizeChangedListener(LayoutSizeChangedListener layoutSizeChangedListener) {
        mLayoutSizeChangedListener = layoutSizeChangedListener;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Called after the children are placed, so the listener may move them.
        if (changed && mLayoutSizeChangedListener != null) {
            mLayoutSizeChangedListener.onLayoutSizeChanged(l, t, r, b);
        }
    }
}
