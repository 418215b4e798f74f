/*
 * Clips the children of a linear layout to a rounded rectangle. The corner radius defaults to 15
 * and can be changed with setCornerRadius, and the clip path is rebuilt from the current size on
 * every draw.
 */
package de.lanteto.android.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * LinearLayout whose children are clipped to a rounded rectangle.
 */
public class RoundedCornersLinearLayout extends LinearLayout {

    private int mRadius = 15;

    public RoundedCornersLinearLayout(Context context) {
        super(context);
        // The layout preview in edit mode skips the software layer. On devices the layer lets
        // clipping to a path work where hardware drawing cannot.
        if (!isInEditMode()){
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    public RoundedCornersLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    public RoundedCornersLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (!isInEditMode()) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RoundedCornersLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        if (!isInEditMode()) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    /**
     * A new radius takes effect on the next draw only, because no invalidate is requested here.
     */
    public void setCornerRadius(int radius){
        mRadius = radius;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        Path clipPath = new Path();
        int w = this.getWidth();
        int h = this.getHeight();
        // The radius is in pixels, not dp. A radius of half the smaller side or more gives fully
        // round ends.
        clipPath.addRoundRect(new RectF(0, 0, w, h), mRadius, mRadius, Path.Direction.CW);
        canvas.clipPath(clipPath);
        super.dispatchDraw(canvas);
    }

}
