/*
 * History entry row whose save button hands the entry to SaveEntryManager with the list fragment
 * and fixed "history", "entry-event" and "save_favorites" strings. It also reports itself as the
 * history-entry row type for customer-area lists.
 */
package de.lanteto.android.favorites;

import android.support.annotation.NonNull;
import android.support.v4.app.BaseFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.lanteto.android.app.BaseFragmentActivityWeakReference;
import de.lanteto.android.contacts.SaveEntryManager;
import de.lanteto.android.data.searchresult.SearchResultItemEntry;
import de.lanteto.android.mycustomerarea.rows.MyCustomerAreaListRowInterface;
import de.lanteto.android.mycustomerarea.rows.MyCustomerAreaListRowViewType;
import de.lanteto.android.result.ResultListAdapter;

/**
 * Representing a history type entry in favorites lists.
 */
public class FavoritesListItemEntryHistory extends FavoritesListItemEntryAbstract implements MyCustomerAreaListRowInterface {

    /**
     * Passed through unchanged to SaveEntryManager; the constructor does not check it.
     */
    private BaseFragment mListFragment = null;

    public FavoritesListItemEntryHistory(@NonNull final SearchResultItemEntry searchResultItemEntry, BaseFragment listFragment) {
        super(searchResultItemEntry);
        mListFragment = listFragment;
    }

    @Override
    public View getView(@NonNull final BaseFragmentActivityWeakReference baseFragmentActivityWeakReference, View convertView, ViewGroup parent) {
        View view = super.getView(baseFragmentActivityWeakReference, convertView, parent);

        if (view != null) {
            ViewHolder viewHolder = (ViewHolder) view.getTag();
            TextView saveButton = viewHolder.getSaveButton();
            // Made visible on each bind, because the shared layout's button can also be hidden.
            saveButton.setVisibility(View.VISIBLE);
            // The listener is replaced on every bind, so a reused button saves the entry bound now
            // and not an earlier one.
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SaveEntryManager.getInstance().saveEntry(getSearchResultItemEntry(), mListFragment, "history", "entry-event", "save_favorites");
                }
            });
        }

        return view;
    }

    @Override
    public ResultListAdapter.ItemViewType getViewType() {
        return ResultListAdapter.ItemViewType.FAVORITES_LIST_ITEM_HISTORY;
    }

    @Override
    public MyCustomerAreaListRowViewType getMyCustomerAreaListRowViewType() {
        return MyCustomerAreaListRowViewType.HISTORY_ENTRY_ROW;
    }

}
