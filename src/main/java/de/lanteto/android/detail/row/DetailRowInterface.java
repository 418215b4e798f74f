package de.lanteto.android.detail.row;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import de.lanteto.android.app.BaseFragmentActivityWeakReference;

/**
 * One row of the detail list. Rows cast convertView.getTag() to their own ViewHolder, so a
 * convertView handed in must come from a row of the same class.
 */
public interface DetailRowInterface {

    /**
     * Shown implementations return null when convertView is null and the activity is no longer
     * accessible.
     */
    View getView(@NonNull final BaseFragmentActivityWeakReference baseFragmentActivityWeakReference, View convertView, ViewGroup parent);

    /**
     * Get the type of the view
     *
     * @return the type of the View, which will be a value of {@link DetailRowViewType}
     */
    DetailRowViewType getDetailRowViewType();

    /**
     * Tells if the row is clickable or not
     *
     * @return true, if the row is clickable, otherwise false
     */
    boolean isClickable();

    /**
     * Called when the item gets clicked
     *
     * @param weakContext a weak reference to the BaseFragmentActivity
     */
    void onItemClick(final BaseFragmentActivityWeakReference weakContext);

    /**
     * Returns a color resource id, not a resolved color value.
     */
    int getBackgroundColorResource();
}
