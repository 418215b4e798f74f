package de.lanteto.android.pagecurl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Overlay that shows a page with its lower right corner curled up, laid over a two-page tile while
 * the tile turns to its next page. The curled-up part covers a quarter of the shorter side.
 */
public class PageCurlView extends View {

	private final Paint mBacksidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mPath = new Path();

	public PageCurlView(Context context) {
		this(context, null);
	}

	public PageCurlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mBacksidePaint.setColor(Color.rgb(0xEE, 0xEE, 0xEE));
		mShadowPaint.setColor(Color.argb(0x44, 0, 0, 0));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		final int w = getWidth();
		final int h = getHeight();
		final float curl = Math.min(w, h) / 4.0f;
		if (curl <= 0) {
			return;
		}

		// The uncovered corner below the fold gets a shadow.
		mPath.reset();
		mPath.moveTo(w - curl, h);
		mPath.lineTo(w, h - curl);
		mPath.lineTo(w, h);
		mPath.close();
		canvas.drawPath(mPath, mShadowPaint);

		// The back of the curled-up corner, folded over the fold line.
		mPath.reset();
		mPath.moveTo(w - curl, h);
		mPath.lineTo(w, h - curl);
		mPath.lineTo(w - curl, h - curl);
		mPath.close();
		canvas.drawPath(mPath, mBacksidePaint);
	}
}
