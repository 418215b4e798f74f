/*
 * Defines one row of the search-result list: the adapter asks each item whether it is enabled, for
 * its view type, its view and paddings, and its matching map item.
 */
package de.lanteto.android.searchresult;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import de.lanteto.android.app.BaseFragmentActivityWeakReference;
import de.lanteto.android.app.fragments.map.MapFragmentItemInterface;

public interface SearchResultListItemInterface {

    boolean isEnabled();

    SearchResultListAdapter.ItemViewType getViewType();

    View getView(@NonNull BaseFragmentActivityWeakReference baseFragmentActivity, View convertView, ViewGroup parent);

    int getDefaultPaddingLeft(View listItemView);

    int getDefaultPaddingRight(View listItemView);

    MapFragmentItemInterface getAssociatedMapItem();
}
