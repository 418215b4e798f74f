/*
 * Describes one row of a result list: its adapter view type, whether it is enabled, the map item
 * it stands for, how it builds its view, and its default side paddings.
 */
package de.lanteto.android.searchresult;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import de.lanteto.android.app.BaseFragmentActivityWeakReference;
import de.lanteto.android.app.fragments.map.MapFragmentItemInterface;
import de.lanteto.android.result.ResultListAdapter;

public interface ResultListItemInterface {
    ResultListAdapter.ItemViewType getViewType();

    boolean isEnabled();

    /**
     * Returns the linked map item instance.
     */
    MapFragmentItemInterface getAssociatedMapItem();

    /**
     * Builds the row view; the activity wrapper must not be null.
     */
    View getView(@NonNull BaseFragmentActivityWeakReference baseFragmentActivity, View convertView, ViewGroup parent);

    int getDefaultPaddingLeft(View contentView);

    int getDefaultPaddingRight(View contentView);
}
