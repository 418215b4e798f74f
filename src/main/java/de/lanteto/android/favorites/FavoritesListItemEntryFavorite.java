/*
 * Favorite entry row: it reuses the base rendering and hides the save button. INVISIBLE, unlike
 * GONE, keeps the button's space, so the text lines up with history rows.
 */
package de.lanteto.android.favorites;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import de.lanteto.android.app.BaseFragmentActivityWeakReference;
import de.lanteto.android.data.searchresult.SearchResultItemEntry;
import de.lanteto.android.result.ResultListAdapter;

/**
 * Representing a favorites type entry in favorites lists.
 */
public class FavoritesListItemEntryFavorite extends FavoritesListItemEntryAbstract {

    public FavoritesListItemEntryFavorite(@NonNull final SearchResultItemEntry searchResultItemEntry) {
        super(searchResultItemEntry);
    }

    @Override
    public View getView(@NonNull final BaseFragmentActivityWeakReference baseFragmentActivityWeakReference, View convertView, ViewGroup parent) {
        // Null when no view could be inflated.
        View view = super.getView(baseFragmentActivityWeakReference, convertView, parent);

        if (view != null) {
            ViewHolder viewHolder = (ViewHolder) view.getTag();
            // Set on every bind, because a reused view may still carry the visibility from its
            // last use.
            viewHolder.getSaveButton().setVisibility(View.INVISIBLE);
        }

        return view;
    }

    @Override
    public ResultListAdapter.ItemViewType getViewType() {
        return ResultListAdapter.ItemViewType.FAVORITES_LIST_ITEM_FAVORITE;
    }

}
