/*
 * Placeholder row shown in the favorites section when there are no favorites. It inflates a fixed
 * layout and binds no data, so a reused view is returned as it is. It is disabled, has no map
 * item, and keeps its own ViewHolder only to remember the layout's side paddings.
 */
package de.lanteto.android.favorites;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.lanteto.android.R;
import de.lanteto.android.app.BaseFragmentActivityWeakReference;
import de.lanteto.android.app.fragments.map.MapFragmentItemInterface;
import de.lanteto.android.result.ResultListAdapter;
import de.lanteto.android.searchresult.ResultListItemInterface;

/**
 * Item for description that user has currently no favorites.
 */
public class FavoritesListItemNoFavorites implements ResultListItemInterface {

    @Override
    public View getView(@NonNull final BaseFragmentActivityWeakReference baseFragmentActivityWeakReference, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Returns null when there is no view to reuse and no usable activity to inflate from.
            if (!baseFragmentActivityWeakReference.isActivityAccessible())
                return null;

            convertView = LayoutInflater.from(baseFragmentActivityWeakReference.get()).inflate(R.layout.favorites_list_item_no_favorites, null);
            ViewHolder viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }

        return convertView;
    }

    @Override
    public MapFragmentItemInterface getAssociatedMapItem() {
        // No map item; callers must accept null.
        return null;
    }

    @Override
    public ResultListAdapter.ItemViewType getViewType() {
        return ResultListAdapter.ItemViewType.FAVORITES_LIST_ITEM_NO_FAVORITES;
    }

    @Override
    public boolean isEnabled() {
        // Disabled, unlike entry rows, which return true.
        return false;
    }

    @Override
    public int getDefaultPaddingLeft(View view) {
        // The view must come from this class's getView; an entry row's view carries a different
        // ViewHolder type and fails the cast.
        return ((ViewHolder) view.getTag()).getContentViewPaddingLeft();
    }

    @Override
    public int getDefaultPaddingRight(View view) {
        return ((ViewHolder) view.getTag()).getContentViewPaddingRight();
    }

    /**
     * Kept apart from the entry rows' ViewHolder; the two types cannot be swapped.
     */
    private static class ViewHolder {
        private final int mContentViewPaddingLeft;
        private final int mContentViewPaddingRight;


        private ViewHolder(final View contentView) {
            mContentViewPaddingLeft = contentView.getPaddingLeft();
            mContentViewPaddingRight = contentView.getPaddingRight();
        }

        public int getContentViewPaddingLeft() {
            return mContentViewPaddingLeft;
        }

        public int getContentViewPaddingRight() {
            return mContentViewPaddingRight;
        }
    }
}
