package de.lanteto.android.detail.viewmodel;

import de.lanteto.android.app.fragments.map.MapFragmentItemInterface;
import de.lanteto.android.app.fragments.map.viewmodel.MapFragmentViewModel;
import de.lanteto.android.data.searchresult.SearchResultItem;

import java.util.ArrayList;

/**
 * view model for {@link de.lanteto.android.detail.fragment.DetailListFragment}
 */
public class DetailListFragmentViewModel extends MapFragmentViewModel
{
	/**
	 * Search result item (detail part)
	 */
	private SearchResultItem mSearchResultItem;

	/**
	 * Sets search result item for view
	 * @param item
	 */
	public void setSearchResultItem(SearchResultItem item)
	{
		mSearchResultItem = item;
	}

	/**
	 * Gets search result item from model class
	 * @return {@link de.lanteto.android.data.searchresult.SearchResultItem}
	 */
	public SearchResultItem getSearchResultItem()
	{
		return mSearchResultItem;
	}

	@Override
	public ArrayList<? extends MapFragmentItemInterface> getItems()
	{
		// Builds a new one-element list on each call. If no item has been set, the list holds a
		// single null entry rather than being empty.
		ArrayList<MapFragmentItemInterface> pois = new ArrayList<>();
		pois.add(mSearchResultItem);
		return pois;
	}
}
