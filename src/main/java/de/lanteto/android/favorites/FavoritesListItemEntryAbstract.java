/*
 * Base row for history and favorite entries. getView inflates the shared generic layout and caches
 * its views and original side paddings in a ViewHolder stored as the view's tag. It shows the
 * entry's display name and a second line built from trade name and city. Subclasses call
 * super.getView and then change only the save button. A selection flag and the entry, exposed as
 * the row's map item, are kept on the row itself.
 */
package de.lanteto.android.favorites;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.lanteto.android.R;
import de.lanteto.android.app.BaseFragmentActivityWeakReference;
import de.lanteto.android.app.fragments.map.MapFragmentItemInterface;
import de.lanteto.android.data.searchresult.SearchResultItemEntry;
import de.lanteto.android.searchresult.SelectableSearchResultListItemInterface;

/**
 * An abstract class to display a common entry to favorites and/or history search result lists.
 */
public abstract class FavoritesListItemEntryAbstract implements SelectableSearchResultListItemInterface {

    /**
     * Only stored and reported; getView does not read it.
     */
    private boolean mSelected = false;
    private SearchResultItemEntry mSearchResultItemEntry;

    /**
     * The paddings are captured once at inflate time, so getDefaultPadding* keep returning the
     * layout's original values even after the view's padding has been changed.
     */
    protected static class ViewHolder {
        private final TextView mDisplayNameTextView;
        private final TextView mAddressTextView;
        private final TextView mSaveButton;
        private final int mContentViewPaddingLeft;
        private final int mContentViewPaddingRight;


        private ViewHolder(final View contentView) {
            mDisplayNameTextView = (TextView) contentView.findViewById(R.id.favorites_list_item_entry_generic_name_text_view);
            mAddressTextView = (TextView) contentView.findViewById(R.id.favorites_list_item_entry_generic_address_text_view);
            mSaveButton = (TextView) contentView.findViewById(R.id.favorites_list_item_entry_generic_save_button);
            mContentViewPaddingLeft = contentView.getPaddingLeft();
            mContentViewPaddingRight = contentView.getPaddingRight();
        }

        public TextView getDisplayNameTextView() {
            return mDisplayNameTextView;
        }

        public TextView getAddressTextView() {
            return mAddressTextView;
        }

        public TextView getSaveButton() {
            return mSaveButton;
        }

        public int getContentViewPaddingLeft() {
            return mContentViewPaddingLeft;
        }

        public int getContentViewPaddingRight() {
            return mContentViewPaddingRight;
        }
    }

    public FavoritesListItemEntryAbstract(@NonNull final SearchResultItemEntry searchResultItemEntry) {
        mSearchResultItemEntry = searchResultItemEntry;
    }

    @Override
    public View getView(@NonNull final BaseFragmentActivityWeakReference baseFragmentActivityWeakReference, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        if (convertView == null) {
            // With nothing to recycle and no usable activity there is no context to inflate from,
            // so null is returned and subclasses must check for it.
            if (!baseFragmentActivityWeakReference.isActivityAccessible()) {
                return null;
            }

            convertView = LayoutInflater.from(baseFragmentActivityWeakReference.get()).inflate(R.layout.favorites_list_item_entry_generic, null);

            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            // A recycled view is expected to carry the ViewHolder set when it was inflated above.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (viewHolder != null) {
            if (viewHolder.getDisplayNameTextView() != null) {
                // name is dereferenced without a null check, so entries shown here need a non-null
                // name.
                viewHolder.getDisplayNameTextView().setText(mSearchResultItemEntry.name.displayName);
            }
            if (viewHolder.getAddressTextView() != null) {
                // Trade name and visible city give "Baker, Hamburg", trade name alone gives
                // "Baker", a visible city alone gives "Hamburg", and anything else gives an empty
                // line.
                String addressString = null;
                if (mSearchResultItemEntry.getPrimaryTradeName() != null) {
                    if (mSearchResultItemEntry.address.city != null && mSearchResultItemEntry.isAddressVisible) {
                        addressString = mSearchResultItemEntry.getPrimaryTradeName() + ", " + mSearchResultItemEntry.address.city;
                    } else {
                        addressString = mSearchResultItemEntry.getPrimaryTradeName();
                    }
                } else if (mSearchResultItemEntry.address.city != null && mSearchResultItemEntry.isAddressVisible) {
                    addressString = mSearchResultItemEntry.address.city;
                }

                if (addressString != null) {
                    viewHolder.getAddressTextView().setText(addressString);
                } else {
                    // Cleared explicitly so a recycled view does not keep the previous entry's
                    // text.
                    viewHolder.getAddressTextView().setText("");
                }
            }
        }

        return convertView;
    }

    @Override
    public MapFragmentItemInterface getAssociatedMapItem() {
        return mSearchResultItemEntry;
    }

    public SearchResultItemEntry getSearchResultItemEntry() {
        return mSearchResultItemEntry;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public int getDefaultPaddingLeft(View view) {
        // The view must come from this class's getView; any other tag fails the cast.
        return ((ViewHolder) view.getTag()).getContentViewPaddingLeft();
    }

    @Override
    public int getDefaultPaddingRight(View view) {
        return ((ViewHolder) view.getTag()).getContentViewPaddingRight();
    }

    @Override
    public void setSelected(boolean selected) {
        // Callers must also update the view to show the change.
        mSelected = selected;
    }

    @Override
    public boolean isSelected() {
        return mSelected;
    }

}
