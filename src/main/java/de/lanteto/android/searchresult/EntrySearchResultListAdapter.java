/*
 * Turns each page of search results into list rows, adding a fallback notice, a vertical banner, a
 * recommendation header and a sort header around the entry rows. addEntriesToItemList appends to
 * the shared mItemList and returns a map from each search item to the row made for it. Two flags
 * keep each header to one insertion across pages until clear() resets them. A page with more
 * results to come ends in a loading dummy row, while the last page of a quick or trade search ends
 * in a row for reporting a missing entry.
 */
package de.lanteto.android.searchresult;

import de.lanteto.android.R;
import de.lanteto.android.app.BaseFragmentActivityWeakReference;
import de.lanteto.android.app.LantetoApplication;
import de.lanteto.android.data.gasstations.SortType;
import de.lanteto.android.data.searchresult.SearchResultItem;
import de.lanteto.android.data.searchresult.SearchResultItemEntry;
import de.lanteto.android.net.QueryConfiguration;
import de.lanteto.android.net.events.EventFallbackQueryConfiguration;
import de.lanteto.android.net.search.SearchQueryConfiguration;
import de.lanteto.android.result.ResultListAdapter;
import de.lanteto.android.startup.ServerTime;
import de.lanteto.android.utils.EntryUtils;
import de.lanteto.android.utils.Preferences;

import java.util.ArrayList;
import java.util.Hashtable;

public class EntrySearchResultListAdapter extends SearchResultListAdapter
{
    /**
     * Set once the sort header is in mItemList, so that later pages skip it; clear() resets it.
     */
    boolean mSortHeaderAdded = false;
    /**
     * Set once the recommendation header for pinned entries is in mItemList, so that it appears
     * only above the first pinned entry of a search.
     */
    boolean mMediaEntryRecommendatioHeaderAdded = false;
	
	public EntrySearchResultListAdapter(BaseFragmentActivityWeakReference baseFragmentActivityWeakReference, SearchQueryConfiguration searchQueryConfiguration, int floatingMapButtonSize)
	{
		super(baseFragmentActivityWeakReference, searchQueryConfiguration, floatingMapButtonSize);

		mSearchQualifiesForSubmittingMissingEntry = false;
		// With a null configuration the flag stays false, and no report-missing row is ever added.
		if(searchQueryConfiguration != null)
		{
			mSearchQualifiesForSubmittingMissingEntry = (searchQueryConfiguration.getQueryConfigurationType() == QueryConfiguration.QueryConfigurationType.QUERY_TYPE_QUICKSEARCH) || (searchQueryConfiguration.getQueryConfigurationType() == QueryConfiguration.QueryConfigurationType.QUERY_TYPE_TRADE);
		}
	}

	/**
	 * Fixed by the constructor; it decides whether the last page, the one with no more results,
	 * ends in the report-missing row.
	 */
	private boolean mSearchQualifiesForSubmittingMissingEntry = false;

	public static final String PREFERENCES_USP_BAR_ADD_DAYS = "PREFERENCES_USP_BAR_ADD_DAYS";
	/**
	 * The removeUspHeader method writes the next-impression time and the impression count under
	 * these keys.
	 */
	private static final String PREFERENCES_USP_BAR_IMPRESSION_COUNT = "PREFERENCES_USP_BAR_IMPRESSION_COUNT";
	private static final String PREFERENCES_USP_BAR_NEXT_IMPRESSION = "PREFERENCES_USP_BAR_NEXT_IMPRESSION";
	private static final String PREFERENCES_USP_BAR_FIRST_IMPRESSION = "PREFERENCES_USP_BAR_FIRST_IMPRESSION";
	/**
	 * The banner's row position among the entries of the first page; a first page with fewer
	 * entries puts the banner after its last entry.
	 */
	private static final int VERTICAL_BANNER_INDEX = 5;

	@Override
    public void clear()
    {
	    // Resetting both flags lets a new first page get its headers again.
	    mMediaEntryRecommendatioHeaderAdded = false;
	    mSortHeaderAdded = false;
	    // The dropped rows' updaters would go on writing into the recycled views.
	    for(ResultListItemInterface item : mItemList)
	    {
	        if(item instanceof EntrySearchResultListItem)
	        {
	            ((EntrySearchResultListItem) item).removeLocationManagerAndAnimation();
	        }
	    }
	    super.clear();
    }

    /**
     * A page counts as the first when mItemList is empty on entry, so a new search must call
     * clear() first. Returns null when entryList is null; in that case only the trailing loading
     * or report-missing row is added.
     */
    @Override
	protected Hashtable<SearchResultItem, ResultListItemInterface> addEntriesToItemList(ArrayList<SearchResultItem> entryList, boolean hasMoreResults)
	{
		boolean isFirstPage = mItemList.isEmpty();
		if(isFirstPage)
		{
			if((getSearchQueryConfiguration() != null) && (getSearchQueryConfiguration() instanceof EventFallbackQueryConfiguration))
			{
				MessageSearchResultListItem eventsFallbackInfoItem = new MessageSearchResultListItem(LantetoApplication.getComponent().context().getApplicationContext().getString(R.string.event_fallback_result_list_message));

				if(eventsFallbackInfoItem != null)
				{
					mItemList.add(eventsFallbackInfoItem);
				}
			}
		}

		if(showUspHeader())
		{
			mItemList.add(new WkdbUspHeaderListItem(this));
		}

		// A value of -1 means no banner; otherwise it is the row index in the loop below where the
		// banner goes.
		int verticalBannerListIndex = -1;
		// The banner is placed only on the first page, after a fallback notice if one was added
		// above.
		if(isFirstPage)
		{
			// A banner needs a result with a vertical and a non-null entry list.
			if(mSearchResult != null)
			{
				if(mSearchResult.getVertical() != null && entryList != null)
				{
					// Example: with 12 entries the index is 5, and the loop runs 13 times. With 3
					// entries the index is 3, so the banner follows the last entry.
					if(entryList.size() >= VERTICAL_BANNER_INDEX)
					{
						verticalBannerListIndex = VERTICAL_BANNER_INDEX;
					}
					else
					{
						verticalBannerListIndex = entryList.size();
					}
				}
			}
		}

		Hashtable<SearchResultItem, ResultListItemInterface> mapToListItemLookupTable = null;
		if(entryList != null)
		{
			mapToListItemLookupTable = new Hashtable<SearchResultItem, ResultListItemInterface>();
			// The loop runs one extra turn for the banner row. In the 12-entry case, i = 0..4
			// reads entries 0..4, i = 5 adds the banner, and i = 6..12 reads entries 5..11.
			for(int i = 0; i < (entryList.size() + (verticalBannerListIndex != -1 ? 1 : 0)); i++)
			{
				if(i == verticalBannerListIndex)
				{
					mItemList.add(new VerticalBannerSearchResultListItem(mSearchResult.getVertical(), mSearchQueryConfiguration));
				}
				else
				{
					// After the banner, the entry index lags the row index by one.
					SearchResultItem entry = (entryList.get(i - (verticalBannerListIndex != -1 && i > verticalBannerListIndex ? 1 : 0)));
					// Every item in entryList must be a SearchResultItemEntry, or this cast throws
					// ClassCastException.
					EntrySearchResultListItem entryItem = new EntrySearchResultListItem(mBaseFragmentActivityWeakReference, (SearchResultItemEntry)entry, getSortType(), mSearchQueryConfiguration);

					// The header goes in before the entry row at 134. Pinned entries
					// (isForceMePos1) get the recommendation header once, and the first unpinned
					// entry gets the sort header once, so pinned entries that come first sit under
					// their own header.
					if(entryItem.getSearchResultItemEntry().additional.isForceMePos1)
					{
						if(!mMediaEntryRecommendatioHeaderAdded)
						{
							mItemList.add(new ContentDescriptionHeader(LantetoApplication.getComponent().context().getApplicationContext().getString(R.string.media_entry_recommendation_header_text)));
							mMediaEntryRecommendatioHeaderAdded = true;
						}

					}
					else if(!entryItem.getSearchResultItemEntry().additional.isForceMePos1 && !mSortHeaderAdded)
					{
						// The flag is set even when setSortHeader adds nothing because the sort
						// text is empty.
						setSortHeader(mItemList);
						mSortHeaderAdded = true;
					}

					mItemList.add(entryItem);
					mapToListItemLookupTable.put(entry, entryItem);
				}
			}
		}

		if(hasMoreResults)
		{
			LoadingDummySearchResultListItem item = new LoadingDummySearchResultListItem();
			mItemList.add(item);
		}
		else
		{
			// Only a page without more results can end in the report-missing row.
			if(mSearchQualifiesForSubmittingMissingEntry)
			{
				AddMissingEntrySearchResultListItem item = new AddMissingEntrySearchResultListItem(
					LantetoApplication.getComponent().context().getApplicationContext().getString(R.string.result_list_report_missing));

				mItemList.add(item);
			}
		}

		return mapToListItemLookupTable;
	}

	private boolean showUspHeader()
	{
		return false;
	}

	/**
	 * Removes the first USP header row, if there is one, and pushes the next impression 90 days
	 * past the server time, with the impression count set back to 0.
	 */
	public void removeUspHeader()
	{
	    for(int i = 0; i < getCount(); i++)
        {
	        if(getItemViewType(i) == ResultListAdapter.ItemViewType.WKDB_USP_HEADER.ordinal())
            {
                mItemList.remove(i);
                notifyDataSetChanged();

                // 90 days is 7,776,000,000 ms, which is more than the int maximum of
                // 2,147,483,647; the 1000L literal makes the final multiplication run in long.
                final Long millisecondsForNinetyDays = 90 * 24 * 60 * 60 * 1000L;
                long servertime = ServerTime.getInstance().getServerTimeInMilliseconds();
                Preferences.getInstance().setLong(PREFERENCES_USP_BAR_NEXT_IMPRESSION, servertime + millisecondsForNinetyDays);
                Preferences.getInstance().setInt(PREFERENCES_USP_BAR_IMPRESSION_COUNT, 0);

                // Stops after the first match, so at most one header row is removed per call.
                return;
            }
        }
    }

	/**
	 * Removes only the first banner row found, since addEntriesToItemList adds at most one, and
	 * then refreshes the list.
	 */
	protected void removeVerticalBannerItemIfAny()
	{
		for(int i = 0; i < mItemList.size(); i++)
		{
			if(mItemList.get(i) instanceof VerticalBannerSearchResultListItem)
			{
				mItemList.remove(i);
				notifyDataSetChanged();
				break;
			}
		}
	}
	
	/**
	 * Appends a header row with the sort order text, or appends nothing if that text ends up
	 * empty.
	 */
	private void setSortHeader(ArrayList<ResultListItemInterface> itemList)
	{
		SortType sortType = getSortType();
		String sorting = EntryUtils.getSortOrderString(sortType);
		// Sorting by distance with a location accuracy above 10 adds the accuracy truncated to an
		// int between the prefix and suffix strings; for example, an accuracy of 35.7 adds 35.
		if(getSearchQueryConfiguration() != null && sortType != null && sortType.equals(SortType.ENTRY_DISTANCE) && getSearchQueryConfiguration().getLocation() != null && getSearchQueryConfiguration().getLocation().getAccuracy() > 10)
		{
			sorting = sorting + LantetoApplication.getComponent().context().getApplicationContext().getString(R.string.result_list_sort_header_distance_accuracy_prefix)+ ((int)getSearchQueryConfiguration().getLocation().getAccuracy() + LantetoApplication.getComponent().context().getApplicationContext().getString(R.string.result_list_sort_header_distance_accuracy_suffix));
		}

		// The opened-only filter appends a fixed German phrase that is not taken from resources.
		if(getSearchQueryConfiguration() != null && getSearchQueryConfiguration().getOpeningStateType() != null && getSearchQueryConfiguration().getOpeningStateType().equals(OpeningStateType.OPENING_STATE_TYPE_OPENED_ONLY))
		{
			sorting += " - nur ge\u00f6ffnete Eintr\u00e4ge";
		}

		if(sorting.length() > 0)
		{
			itemList.add(new ContentDescriptionHeader(sorting));
		}
	}
}
