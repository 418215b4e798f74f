/*
 * An ImageView with one extra scale mode. When its custom scale type is "1" and the bitmap is
 * taller than the offered height, it scales the bitmap down to that height, keeping the aspect
 * ratio, swaps in the scaled drawable and sets its measured size directly. In every other case it
 * measures like a plain ImageView.
 */
package de.lanteto.android.detail.row.gallery;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import de.lanteto.android.R;

public class CustomImageView extends ImageView {

  public static final String CUSTOM_SCALE_TYPE_NONE = "0";
  public static final String CUSTOM_SCALE_TYPE_FIT_Y_DOWNSCALING_ONLY = "1";
  private String mCustomScaleType = CUSTOM_SCALE_TYPE_NONE;

  public CustomImageView(Context context) {
    super(context);
  }

  public CustomImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomImageView);
    // Reads index 0 of the styleable; if the attribute is absent the value is null, which falls
    // through to default measuring.
    mCustomScaleType = a.getString(0);
    a.recycle();
  }

  public CustomImageView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomImageView);
    mCustomScaleType = a.getString(0);
    a.recycle();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Only the size of the spec is used; its mode is not checked.
    float desiredHeight = View.MeasureSpec.getSize(heightMeasureSpec);
    Drawable d = getDrawable();
    if (d!= null) {
      // The drawable must be a BitmapDrawable for this cast.
      Bitmap b = ((BitmapDrawable) d).getBitmap();
      if (b != null) {
        float bitmapWidth = b.getWidth();
        float bitmapHeight = b.getHeight();
        if (CUSTOM_SCALE_TYPE_FIT_Y_DOWNSCALING_ONLY.equals(mCustomScaleType)) {
          if (bitmapHeight > desiredHeight) {
            // Width keeps the aspect ratio: an 800x600 bitmap fitted to a height of 200 gives
            // 266.67, truncated to 266.
            float imageWidth = (desiredHeight / bitmapHeight) * bitmapWidth;
            Bitmap scaledImage = Bitmap.createScaledBitmap(b, (int) imageWidth, (int) desiredHeight, true);
            BitmapDrawable drawable = new BitmapDrawable(getResources(), scaledImage);
            // The replacement bitmap is exactly the desired height, so a later measure with the
            // same height does not scale it again.
            this.setImageDrawable(drawable);
            this.setMeasuredDimension((int) imageWidth, (int) desiredHeight);
            return;
          }
        }
      }
    }
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

  public void setCustomScaleType(String customScaleType){
    mCustomScaleType = customScaleType;
  }
}
