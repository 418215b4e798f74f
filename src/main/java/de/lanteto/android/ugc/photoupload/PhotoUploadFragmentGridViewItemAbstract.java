/*
 * Base for photo upload grid cells: each builds its own view for a given cell size and reports an
 * IconType ordinal as its view type.
 */
package de.lanteto.android.ugc.photoupload;

import android.support.annotation.NonNull;
import android.view.View;

import de.lanteto.android.app.BaseFragmentActivityWeakReference;

public abstract class PhotoUploadFragmentGridViewItemAbstract {

    public enum IconType {
        ADD_IMAGE,
        IMAGE
    }

    public abstract View getView(@NonNull BaseFragmentActivityWeakReference baseFragmentActivityWeakReference, int viewWidth, int viewHeight);

    public abstract int getViewType();
}
