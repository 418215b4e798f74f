/*
 * Grid cell showing the add-image layout. It keeps nothing but the last view it inflated.
 */
package de.lanteto.android.ugc.photoupload;

import android.view.LayoutInflater;
import android.view.View;

import de.lanteto.android.R;
import de.lanteto.android.app.BaseFragmentActivityWeakReference;

public class PhotoUploadFragmentGridViewItemAddImage extends PhotoUploadFragmentGridViewItemAbstract {

    private View mContentView;

    /**
     * Inflates a new view on every call while the activity is accessible; otherwise returns the
     * last inflated view, or null if none was made. The size arguments are not used.
     */
    @Override
    public View getView(BaseFragmentActivityWeakReference baseFragmentActivityWeakReference, int viewWidth, int viewHeight) {

        if (baseFragmentActivityWeakReference.isActivityAccessible()) {
            mContentView = LayoutInflater.from(baseFragmentActivityWeakReference.get()).inflate(R.layout.photo_upload_fragment_grid_view_item_add_image, null);
        }

        return mContentView;
    }

    @Override
    public int getViewType() {
        return IconType.ADD_IMAGE.ordinal();
    }
}
