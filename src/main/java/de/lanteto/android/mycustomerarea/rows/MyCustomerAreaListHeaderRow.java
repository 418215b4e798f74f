/*
 * Builds the top row of the customer area list and caches it after the first inflation. Its user
 * image is drawn later, by a global layout listener that waits for the image view to get a real
 * size. It then renders a square bitmap with a fading shadow, a white frame and an inset
 * placeholder picture.
 */
package de.lanteto.android.mycustomerarea.rows;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import de.lanteto.android.R;
import de.lanteto.android.app.BaseFragmentActivityWeakReference;
import de.lanteto.android.app.LantetoApplication;

/**
 * Header row of the customer area list
 *
 */
public class MyCustomerAreaListHeaderRow implements MyCustomerAreaListRowInterface
{
	private View mContentView = null;

	@Override
	public View getView(final @NonNull BaseFragmentActivityWeakReference baseFragmentActivityWeakReference, final View convertView, final ViewGroup parent)
	{
		if ( mContentView == null &&
			 baseFragmentActivityWeakReference.isActivityAccessible() )
		{
			LayoutInflater layoutInflater = LayoutInflater.from( baseFragmentActivityWeakReference.get() );
			mContentView = layoutInflater.inflate( R.layout.my_customer_area_list_header_row, null );

			final ImageView userImageView = (ImageView) mContentView.findViewById( R.id.my_customer_area_fragment_user_image );
			initUserImage( userImageView );
		}

		return(mContentView);
	}

	@SuppressWarnings("ConstantConditions")
	private void initUserImage(final ImageView userImageView)
	{
		userImageView.getViewTreeObserver().addOnGlobalLayoutListener( new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@Override
			public void onGlobalLayout()
			{
				// The view is going to have dimensions in width and height at some point in time
				// so wait until we have valid width and height for the image creation.
				if ( userImageView.getWidth() > 0 &&
					 userImageView.getHeight() > 0 )
				{
					// The bitmap is square and sized to the shorter side, so a 120 by 100 view
					// gives 100 by 100, the size used in the examples below.
					int sideLength = Math.min( userImageView.getWidth(), userImageView.getHeight() );
					int bmpBorderWidth = 4;
					int bmpShadowWidth = 10;

					Bitmap.Config conf = Bitmap.Config.ARGB_8888;
					Bitmap bmp = Bitmap.createBitmap( sideLength, sideLength, conf );
					Canvas canvas = new Canvas( bmp );

					Paint shadowPaint = new Paint();
					shadowPaint.setStrokeWidth( 1.0f );
					shadowPaint.setStyle( Paint.Style.STROKE );

					// Integer division makes this 12, so the ten outlines below fade in alpha from
					// 115 at i = 1 to 7 at i = 10.
					int shadowAlpha = 127 / bmpShadowWidth;

					for ( int i = 1 ; i <= bmpShadowWidth ; ++i )
					{
						shadowPaint.setColor( Color.argb( 127 - (i * shadowAlpha), 0, 0, 0 ) );
						// Each outline has side sideLength - 10 and shifts one pixel right and
						// down, from 1..91 to 10..100, which smears the shadow toward the lower
						// right.
						canvas.drawRect( i, i, sideLength - bmpShadowWidth + i, sideLength - bmpShadowWidth + i, shadowPaint );
					}

					Paint framePaint = new Paint();
					framePaint.setColor( Color.rgb( 255, 255, 255 ) );
					framePaint.setStrokeWidth( bmpBorderWidth );
					framePaint.setStyle( Paint.Style.STROKE );

					// The white four-pixel frame covers 1..89, over the start of the shadow.
					canvas.drawRect( 1.0f, 1.0f, sideLength - bmpShadowWidth - 1, sideLength - bmpShadowWidth - 1, framePaint );

					Drawable d = ContextCompat.getDrawable( LantetoApplication.getComponent().context().getApplicationContext(), R.drawable.dummy_user_image );
					// The picture is inset by the border plus one, to 5..87, so it sits inside the
					// frame.
					d.setBounds( bmpBorderWidth + 1, bmpBorderWidth + 1, sideLength - bmpBorderWidth - bmpShadowWidth + 1, sideLength - bmpBorderWidth - bmpShadowWidth + 1 );
					d.draw( canvas );

					userImageView.setImageBitmap( bmp );

					// Removing the listener makes the drawing run once; while either size is still
					// zero it stays registered for the next layout pass. Below Jelly Bean only the
					// older removal method exists.
					if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN )
					{
						userImageView.getViewTreeObserver().removeGlobalOnLayoutListener( this );
					}
					else
					{
						userImageView.getViewTreeObserver().removeOnGlobalLayoutListener( this );
					}
				}
			}
		} );
	}

	@Override
	public MyCustomerAreaListRowViewType getMyCustomerAreaListRowViewType()
	{
		return(MyCustomerAreaListRowViewType.HEADER_ROW);
	}
}
