/*
 * Draws a circle in a set color behind its children, clips the children to that circle and forces
 * the view to be square. onMeasure takes the smaller of the offered width and height as the side.
 * dispatchDraw rebuilds the paint and the clip path on every draw and uses the mode to choose a
 * filled disc or a thin outline.
 */
package de.lanteto.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Square layout that draws a filled or stroked circle behind its children and clips them to it.
 */
public class CircleBackgroundRelativeLayout extends RelativeLayout{
	
	public static final int CIRCLE_MODE_FILL = 0;
	public static final int CIRCLE_MODE_STROKE = 1;
	private int mCircleColor;
	private int mCircleMode = CIRCLE_MODE_FILL;
	
	public CircleBackgroundRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        // The software layer is needed because Canvas.clipPath with a non-rectangular path is not
        // supported under hardware acceleration on older platform versions.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}
	
	public CircleBackgroundRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }
	
	public CircleBackgroundRelativeLayout(Context context) {
		super(context);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
	    int height = MeasureSpec.getSize(heightMeasureSpec);
	    // For example, an offer of 300 by 500 gives a side of 300. The layout params are
	    // overwritten too, so the view must already have params, which means it needs a parent.
	    int finalSize = Math.min(width, height);
	    getLayoutParams().height = finalSize;
		getLayoutParams().width = finalSize;
	    super.onMeasure(MeasureSpec.makeMeasureSpec(finalSize, MeasureSpec.EXACTLY),
	            MeasureSpec.makeMeasureSpec(finalSize, MeasureSpec.EXACTLY));
	}
	
	public void setCircleColor(int circleColor) {
		mCircleColor = circleColor;
	}
	
	public void setCircleMode(int mode){
		mCircleMode = mode;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(mCircleColor);
		
		Path clipPath = new Path();
		int w = getWidth();
		int h = getHeight();
		// Corner radii equal to the width and height turn the rounded rect into an ellipse. Once
		// onMeasure has made the view square, that ellipse is a circle.
		clipPath.addRoundRect(new RectF(0, 0, w, h), w, h, Path.Direction.CW);

		if(mCircleMode == CIRCLE_MODE_STROKE){
			int strokeWidth = 2;
			canvas.save();
			canvas.clipPath(clipPath);
			super.dispatchDraw(canvas);
			canvas.restore();
			RectF oval=new RectF();
			// With a stroke of 2 the oval is inset by 1 on each side, which keeps the 2 px line
			// centred inside the bounds. The modulo term adds 1 only for odd stroke widths.
			oval.set(strokeWidth/2+strokeWidth%2, strokeWidth/2+strokeWidth%2, getWidth()-strokeWidth/2, getHeight()-strokeWidth/2);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(strokeWidth);
			canvas.drawArc(oval, 0, 360, false, paint);
		} else {
			// The disc is drawn before clipping, so the children are painted over it and cut to
			// the same circle.
			canvas.drawCircle(getWidth()/2, getHeight()/2, getWidth()/2, paint);
			canvas.clipPath(clipPath);
			super.dispatchDraw(canvas);
		}

	}

}
