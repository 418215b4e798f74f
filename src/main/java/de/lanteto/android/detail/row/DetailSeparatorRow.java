/*
 * Produces a separator row that is inflated once and, on every call, given horizontal padding from
 * a dimension resource with zero vertical padding. The padding resource defaults to the detail
 * list item padding and can be replaced through the setter before the row is drawn.
 */
package de.lanteto.android.detail.row;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.lanteto.android.R;
import de.lanteto.android.app.BaseFragmentActivityWeakReference;

public class DetailSeparatorRow implements DetailRowInterface {

    /**
     * Holds a dimension resource id, not a pixel value. getView converts it with
     * getDimensionPixelSize on each call.
     */
    private int mHorizontalPaddingDimension;

    public DetailSeparatorRow() {
        setHorizontalPaddingDimension(R.dimen.detail_list_item_horizontal_padding);
    }




    @Override
    public View getView(@NonNull final BaseFragmentActivityWeakReference baseFragmentActivityWeakReference, View convertView, ViewGroup parent) {
        if (convertView == null && baseFragmentActivityWeakReference.isActivityAccessible()){
            convertView = LayoutInflater.from(baseFragmentActivityWeakReference.get()).inflate(R.layout.detail_view_separator, null);
        }


        // Padding is reapplied to recycled views too, so a changed dimension takes effect on the
        // next draw. If no view is given and the activity is unreachable, the method returns null.
        if (convertView != null && baseFragmentActivityWeakReference.isActivityAccessible()) {
            final int leftAndRightPadding = baseFragmentActivityWeakReference.get().getResources()
                    .getDimensionPixelSize(getHorizontalPaddingDimension());
            convertView.setPadding(leftAndRightPadding, 0, leftAndRightPadding, 0);
        }

        return convertView;
    }

    @Override
    public DetailRowViewType getDetailRowViewType() {
        return DetailRowViewType.SEPARATOR_ROW;
    }

    @Override
    public boolean isClickable() {
        return false;
    }

    @Override
    public void onItemClick(final BaseFragmentActivityWeakReference weakContext) {
        // nothing todo here
    }

    public int getHorizontalPaddingDimension() {
        return mHorizontalPaddingDimension;
    }

    public void setHorizontalPaddingDimension(int horizontalPaddingDimension) {
        mHorizontalPaddingDimension = horizontalPaddingDimension;
    }

    @Override
    public int getBackgroundColorResource() {
        return R.color.sysWhite;
    }

}
