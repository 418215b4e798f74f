/*
 * Turns gas-station search results into list rows, appending each page of results to the inherited
 * item list. The first page also gets a sort description header and a fuel-type header. Every
 * station becomes a row and is recorded in a returned table from result entry to row. A loading
 * row is appended while more results can follow.
 */
package de.lanteto.android.gasstations;

import de.lanteto.android.R;
import de.lanteto.android.app.BaseFragmentActivityWeakReference;
import de.lanteto.android.app.LantetoApplication;
import de.lanteto.android.data.gasstations.GasStation;
import de.lanteto.android.data.gasstations.GasStationsSearchResult;
import de.lanteto.android.data.gasstations.SortType;
import de.lanteto.android.data.searchresult.SearchResultItem;
import de.lanteto.android.net.search.SearchQueryConfiguration;
import de.lanteto.android.searchresult.ContentDescriptionHeader;
import de.lanteto.android.searchresult.LoadingDummySearchResultListItem;
import de.lanteto.android.searchresult.ResultListItemInterface;
import de.lanteto.android.searchresult.SearchResultListAdapter;
import de.lanteto.android.utils.EntryUtils;

import java.util.ArrayList;
import java.util.Hashtable;

public class GasStationSearchResultListAdapter extends SearchResultListAdapter {

    public GasStationSearchResultListAdapter(BaseFragmentActivityWeakReference baseFragmentActivityWeakReference, SearchQueryConfiguration searchQueryConfiguration, int floatingMapButtonSize) {
        super(baseFragmentActivityWeakReference, searchQueryConfiguration, floatingMapButtonSize);
    }

    @Override
    protected Hashtable<SearchResultItem, ResultListItemInterface> addEntriesToItemList(ArrayList<SearchResultItem> entryList, boolean hasMoreResults) {
        Hashtable<SearchResultItem, ResultListItemInterface> mapToListItemLookupTable = null;
        if (entryList != null && getSearchResult() != null) {

            // Only the first call on an empty list adds the two headers, so later pages append
            // their stations below the existing rows.
            if (mItemList.isEmpty()) {
                setSortHeader(mItemList);

                GasStationHeaderSearchResultListItem header = new GasStationHeaderSearchResultListItem(((GasStationsSearchResult) getSearchResult()).getFuelType().toHumanReadableString());
                mItemList.add(header);
            }

            mapToListItemLookupTable = new Hashtable<>();
            for (SearchResultItem entry : entryList) {
                // Each row gets the current sort type and the result's fuel type, which decide
                // whether a distance is shown and which price is displayed.
                GasStationSearchResultListItem item = new GasStationSearchResultListItem((GasStation) entry, getSortType(), ((GasStationsSearchResult) getSearchResult()).getFuelType());
                mItemList.add(item);
                mapToListItemLookupTable.put(entry, item);
            }

        }
        // This also runs when entryList or the search result is null; in that case the returned
        // table stays null and only the loading row is added.
        if (hasMoreResults) {
            LoadingDummySearchResultListItem item = new LoadingDummySearchResultListItem();
            mItemList.add(item);
        }
        return mapToListItemLookupTable;
    }

    /**
     * Builds the sort description from the current sort type. For distance sorting with a location
     * accuracy above 10, it appends the accuracy truncated to an int between a prefix and a suffix
     * string, so 23.7 appears as "23". The header is added only when the resulting text is not
     * empty.
     */
    private void setSortHeader(ArrayList<ResultListItemInterface> itemList) {
        SortType sortType = getSortType();

        String sorting = EntryUtils.getSortOrderString(sortType);

        if (getSearchQueryConfiguration() != null && sortType != null && sortType.equals(SortType.GASSTATION_DISTANCE)
                && getSearchQueryConfiguration().getLocation() != null
                && getSearchQueryConfiguration().getLocation().getAccuracy() > 10) {
            sorting += LantetoApplication.getComponent().context().getApplicationContext().getString(R.string.result_list_sort_header_distance_accuracy_prefix)
                    + String.valueOf((int) getSearchQueryConfiguration().getLocation().getAccuracy())
                    + LantetoApplication.getComponent().context().getApplicationContext().getString(R.string.result_list_sort_header_distance_accuracy_suffix);
        }

        if (sorting.length() > 0) {
            itemList.add(new ContentDescriptionHeader(sorting));
        }
    }
}
