package de.lanteto.android.quicksearch.vertical;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Parcel;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import de.lanteto.android.cdn.ResourceRetrievalManager;
import de.lanteto.android.quicksearch.QuickSearchIconAbstract;

/**
 * Quick search icon whose image is loaded from a URL and drawn on a colored circle.
 */
public abstract class VerticalQuickSearchIconAbstract extends QuickSearchIconAbstract implements ResourceRetrievalManager.ResourceRetrievalManagerListener {

    /**
     * Integer color value.
     */
    private int mIconBackgroundColor = 0;

    /**
     * URL of the icon image.
     */
    private String mIconImageUrl;

    /**
     * Shared by all icons. It is created on the first loadIconImage call and bound to the Looper
     * of that calling thread, so every posted view update runs on that thread.
     */
    protected static Handler mHandler;

	public VerticalQuickSearchIconAbstract() {
		super();
	}

	/**
	 * The superclass reads its fields first; the circle's color and the image URL follow them.
	 */
	public VerticalQuickSearchIconAbstract(Parcel src) {
		super(src);
		mIconBackgroundColor = src.readInt();
		mIconImageUrl = src.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(mIconBackgroundColor);
		dest.writeString(mIconImageUrl);
	}

	/**
	 * Sets the color of the background circle.
	 */
    public void setBackgroundColor(int red, int green, int blue) {
        // Alpha is fixed at 255 (opaque). Until this is called the color is 0, which is fully
        // transparent.
        mIconBackgroundColor = Color.argb(255, red, green, blue);
    }

    /**
     * Returns the currently set color of the background circle.
     */
    public int getBackgroundColor() {
    	return mIconBackgroundColor;
    }

    /**
     * Sets the image url for the icon image.
     */
    public void setIconImageUrl(String iconImageUrl) {
        mIconImageUrl = iconImageUrl;
    }

    public void loadIconImage() {
        // Shown before the request. Both retrieval callbacks hide it again.
        getProgressBar().setVisibility(View.VISIBLE);

        if (mHandler == null) {
			 mHandler = new Handler();
		}
        
        ResourceRetrievalManager.getInstance().getResource(mIconImageUrl, this);
    }
    
    public void onResourceRetrieved(byte[] resourceData, String resourceUrl) {

        // Undecodable data gives a null bitmap. In that case the image is left as it was and only
        // the progress bar is hidden.
        final Bitmap bitmap = BitmapFactory.decodeByteArray(resourceData, 0, resourceData.length);

        // View changes are posted to mHandler so they run on the thread that created it, whichever
        // thread delivers this callback.
        mHandler.post(new Runnable() {
            public void run() {
                if (bitmap != null) {
                    getIconImageView().setImageBitmap(bitmap);
                }
                
                // hide the progress bar
                getProgressBar().setVisibility(View.INVISIBLE);
            }
        });
    }

    public void onResourceRetrievalFailure(String resourceUrl) {

        mHandler.post(new Runnable() {
            public void run() {
                getProgressBar().setVisibility(View.INVISIBLE);
            }
        });
    }

    protected abstract ImageView getIconImageView();

    protected abstract ProgressBar getProgressBar();
}
