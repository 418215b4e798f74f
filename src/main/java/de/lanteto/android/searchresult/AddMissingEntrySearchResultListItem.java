/*
 * A message list item that differs from its parent only in its MISSING_ENTRY view type and in
 * reporting itself as enabled.
 */
package de.lanteto.android.searchresult;

import de.lanteto.android.result.ResultListAdapter;

public class AddMissingEntrySearchResultListItem extends MessageSearchResultListItem {

    public AddMissingEntrySearchResultListItem(String message) {
        super(message);
    }

    @Override
    public ResultListAdapter.ItemViewType getViewType() {
        return ResultListAdapter.ItemViewType.MISSING_ENTRY;
    }

    @Override
    public boolean isEnabled() {
        return true; // always enabled
    }
}
