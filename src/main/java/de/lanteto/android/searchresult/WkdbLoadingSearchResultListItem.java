/*
 * Loading placeholder row that differs from its base only in reporting the WKDB_LOADING view type.
 */
package de.lanteto.android.searchresult;

import de.lanteto.android.result.ResultListAdapter;

public class WkdbLoadingSearchResultListItem extends
		LoadingSearchResultListItem {

	@Override
	public ResultListAdapter.ItemViewType getViewType() {
		return ResultListAdapter.ItemViewType.WKDB_LOADING;
	}

}
