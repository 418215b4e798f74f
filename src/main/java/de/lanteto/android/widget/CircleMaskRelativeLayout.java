/*
 * Masks its children with a circle or a ring. The children are rendered into an offscreen bitmap
 * and the shape is drawn into a second bitmap, then the first is composited through the second so
 * only pixels inside the shape remain. setCircleMode picks a filled disc or a ring. Both bitmaps
 * are allocated anew on every draw.
 */
package de.lanteto.android.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Layout that masks its children with a filled circle or a circular stroke.
 */
public class CircleMaskRelativeLayout extends RelativeLayout{
	
	public static final int CIRCLE_MODE_FILL = 0;
	public static final int CIRCLE_MODE_STROKE = 1;
	private int mCircleMode = CIRCLE_MODE_FILL;
	
	
	public CircleMaskRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        // The software layer keeps the saveLayer and Porter-Duff compositing in dispatchDraw on
        // the CPU.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}
	
	public CircleMaskRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }
	
	public CircleMaskRelativeLayout(Context context) {
		super(context);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}
	
	public void setCircleMode(int mode){
		mCircleMode = mode;
	}
	
	@Override
    protected void dispatchDraw(Canvas canvas) {
		// Bitmap.createBitmap rejects a zero width or height, so this only works once layout has
		// given the view a positive size.
		Bitmap drawedBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
	    Canvas drawedBitmapCanvas = new Canvas(drawedBitmap);
	    super.dispatchDraw(drawedBitmapCanvas);
	    Bitmap alphaMask = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
	    Canvas alphaMaskCansas = new Canvas(alphaMask);
	    Paint alphapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	    if(mCircleMode == CIRCLE_MODE_STROKE){
	    	// The stroke is 1% of the width, at least 2 and rounded up to an even number. For
	    	// example, a width of 350 gives 3, which is raised to 4, and the oval inset of 2 keeps
	    	// the ring inside the bitmap.
	    	int strokeWidth = getWidth() / 100;
			if(strokeWidth < 2){
				strokeWidth = 2;
			}
			if(strokeWidth % 2 == 1){
				strokeWidth = strokeWidth + 1;
			}
			RectF oval=new RectF();
			oval.set(strokeWidth/2, strokeWidth/2, getWidth()-strokeWidth/2, getHeight()-strokeWidth/2);
			alphapPaint.setStyle(Paint.Style.STROKE);
			alphapPaint.setStrokeWidth(strokeWidth);
			alphaMaskCansas.drawArc(oval, 0, 360, false, alphapPaint);
		} else {
			alphaMaskCansas.drawCircle(getWidth()/2, getHeight()/2, getWidth()/2, alphapPaint);
		}
		Paint paint = new Paint();
		paint.setFilterBitmap(false);
	    // A separate layer is used so that SRC_IN combines the children only with the mask, not
	    // with what is already on the parent canvas.
	    int sc = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
	    canvas.drawBitmap(alphaMask, 0, 0, paint);
	    // keep only the children's pixels that lie inside the mask
	    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
	    canvas.drawBitmap(drawedBitmap, 0, 0, paint);
	    paint.setXfermode(null);
	    canvas.restoreToCount(sc);
    }
}
