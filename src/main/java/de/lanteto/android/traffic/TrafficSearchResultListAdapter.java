/*
 * Turns traffic search results into the rows of a sectioned list. addResults merges each new batch
 * into the held result, sorts all items by road number and then street, and rebuilds the whole row
 * list through addEntriesToItemList. That rebuild inserts a header row whenever the street changes
 * and reuses row objects already in the lookup table, so only unseen items get new rows. A loading
 * row goes at the end while more results can be fetched, and the adapter is notified after each
 * rebuild.
 */
package de.lanteto.android.traffic;

import de.lanteto.android.R;
import de.lanteto.android.app.BaseFragmentActivityWeakReference;
import de.lanteto.android.data.searchresult.SearchResultAbstract;
import de.lanteto.android.data.searchresult.SearchResultItem;
import de.lanteto.android.data.traffic.Traffic;
import de.lanteto.android.net.search.SearchQueryConfiguration;
import de.lanteto.android.searchresult.ContentDescriptionHeader;
import de.lanteto.android.searchresult.LoadingDummySearchResultListItem;
import de.lanteto.android.searchresult.ResultListItemInterface;
import de.lanteto.android.searchresult.SearchResultListAdapter;
import de.lanteto.android.utils.LogWrapper;
import de.lanteto.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Traffic search result list adapter
 */
public class TrafficSearchResultListAdapter extends SearchResultListAdapter {
    /**
     * componentname
     */
    private static final String LOG_TAG = TrafficSearchResultListAdapter.class.getSimpleName();


    /**
     * @param activityWeakReference
     * @param trafficSearchQueryConfiguration
     * @param floatingMapButtonSize
     */
    public TrafficSearchResultListAdapter(BaseFragmentActivityWeakReference activityWeakReference,
                                          SearchQueryConfiguration trafficSearchQueryConfiguration,
                                          int floatingMapButtonSize) {
        // The fragment passes -1 as the button size when it has no map button.
        super(activityWeakReference, trafficSearchQueryConfiguration, floatingMapButtonSize);
    }

    @Override
    public void addResults(SearchResultAbstract results) {
        // A null batch changes nothing and sends no notification.
        if (results != null) {
            LogWrapper.d(LOG_TAG, "adding result");
            // The first batch becomes the held result, and later batches are merged into it, so
            // the sort and rebuild below always cover every item received so far.
            if (mSearchResult == null) {
                mSearchResult = results;
            } else {
                mSearchResult.addSearchResult(results);
            }

            // sort
            Collections.sort(mSearchResult.getItems(), new Comparator<SearchResultItem>() {
                // Orders streets numerically by their first run of digits, so "A 3" (3) comes
                // before "A 40" (40). A null street, a street without digits, or a digit run too
                // large for int (e.g. 3000000000) counts as Integer.MAX_VALUE and sorts last. Equal
                // numbers are then ordered by street ignoring case, null last. The sort is stable,
                // so remaining ties keep their arrival order.
                @Override
                public int compare(SearchResultItem item1, SearchResultItem item2) {
                    // extract start number of street
                    String roadNumberDigits1 = null;
                    String roadNumberDigits2 = null;
                    // Finds the first run of digits anywhere in the street, so "B 27a" yields "27"
                    // and "Ring 2, exit 14" yields "2".
                    Pattern p = Pattern.compile("\\d+");
                    if (((Traffic) item1).getStreet() != null) {
                        Matcher m = p.matcher(((Traffic) item1).getStreet());
                        if (m.find()) {
                            roadNumberDigits1 = m.group(0);
                        }
                    }
                    if (((Traffic) item2).getStreet() != null) {
                        Matcher m = p.matcher(((Traffic) item2).getStreet());
                        if (m.find()) {
                            roadNumberDigits2 = m.group(0);
                        }
                    }

                    // convert values to integer
                    int value1 = Integer.MAX_VALUE;
                    int value2 = Integer.MAX_VALUE;
                    if (roadNumberDigits1 != null) {
                        try {
                            // Digits were found, so parsing only fails on overflow, which leaves
                            // Integer.MAX_VALUE.
                            value1 = Integer.parseInt(roadNumberDigits1);
                        } catch (Exception e) {
                            // leave default value
                        }
                    }
                    if (roadNumberDigits2 != null) {
                        try {
                            value2 = Integer.parseInt(roadNumberDigits2);
                        } catch (Exception e) {
                            // leave default value
                        }
                    }

                    // compare and return
                    if (value1 != value2) {
                        // Returns -1 or 1 rather than value1 - value2, because that subtraction
                        // could overflow when one value is Integer.MAX_VALUE and the other is
                        // negative-free but small, for example MAX_VALUE - 3 is fine while large
                        // gaps are not guaranteed.
                        return ((value1 < value2) ? (-1) : (1));
                    }
                    String street1 = ((Traffic) item1).getStreet();
                    String street2 = ((Traffic) item2).getStreet();
                    if (street1 == null || street2 == null) {
                        // Both null gives 0; when only one is null, that item sorts after the
                        // other.
                        return (street1 == null) == (street2 == null) ? 0 : (street1 == null ? 1 : -1);
                    }
                    return street1.compareToIgnoreCase(street2);
                }
            });

            LogWrapper.d(LOG_TAG, "generating items");
            // Add all new items to the ListView item list
            Hashtable<SearchResultItem, ResultListItemInterface> addedEntries = addEntriesToItemList(mSearchResult.getItems(), mSearchResult.hasMoreResults());
            if (addedEntries != null) {
                // Stores only the rows created in this rebuild, so the next rebuild finds them and
                // reuses them.
                mSearchResultItemToSearchResultListItemLookupTable.putAll(addedEntries);
            }

            LogWrapper.d(LOG_TAG, "finished adding results, item count: " + mSearchResult.getItemCount());

            // Must follow the rebuild of mItemList so the list view reads the new rows.
            notifyDataSetChanged();
        }
    }


    @Override
    protected Hashtable<SearchResultItem, ResultListItemInterface> addEntriesToItemList(ArrayList<SearchResultItem> entryList,
                                                                                       boolean bContainsLoadMoreEntry) {
        // A null entryList returns null and leaves mItemList unchanged, though a loading row can
        // still be appended below.
        Hashtable<SearchResultItem, ResultListItemInterface> addedEntries = null;
        if (entryList != null) {
            // add entries
            addedEntries = new Hashtable<>();
            // Rows are rebuilt from scratch on every call, so leftover headers or loading rows
            // from the previous batch never remain.
            mItemList.clear();
            for (int i = 0; i < entryList.size(); i++) {
                Traffic currentTrafficItem = (Traffic) entryList.get(i);
                Traffic previousTrafficItem = null;
                // Comparing each item only with its predecessor gives one header per street,
                // because the sort places equal streets next to each other; for example "A 1", "a
                // 1", "A 2" yields header "A 1", two rows, then header "A 2" and one row.
                if (i > 0) {
                    // set previous item
                    previousTrafficItem = (Traffic) entryList.get(i - 1);
                }

                // add header
                if (previousTrafficItem == null) {
                    // add first header
                    if (StringUtils.isNullOrEmpty(currentTrafficItem.getStreet(), true)) {
                        // Items whose street StringUtils treats as null or empty go under the
                        // generic traffic news section label instead of a street name.
                        mItemList.add(new ContentDescriptionHeader(R.string.traffic_list_traffic_news_section_label));
                    } else {
                        mItemList.add(new ContentDescriptionHeader(currentTrafficItem.getStreet()));
                    }
                } else if (previousTrafficItem.getStreet() == null && currentTrafficItem.getStreet() == null) {
                    // skip header
                } else if (previousTrafficItem.getStreet() != null && currentTrafficItem.getStreet() != null && currentTrafficItem.getStreet().equalsIgnoreCase(previousTrafficItem.getStreet())) {
                    // skip header, street is identical
                } else {
                    // add another header
                    if (StringUtils.isNullOrEmpty(currentTrafficItem.getStreet(), true)) {
                        // A street change to a blank street opens a news section, worded the same
                        // as the first header.
                        mItemList.add(new ContentDescriptionHeader(R.string.traffic_list_traffic_news_section_label));
                    } else {
                        mItemList.add(new ContentDescriptionHeader(currentTrafficItem.getStreet()));
                    }
                }

                // add item
                TrafficSearchResultListItem item = (TrafficSearchResultListItem) mSearchResultItemToSearchResultListItemLookupTable.get(currentTrafficItem);
                // On a lookup-table hit the existing row object is reused, so its selection flag
                // survives the rebuild. On a miss a new row is created and reported back to the
                // caller.
                if (item == null) {
                    item = new TrafficSearchResultListItem(currentTrafficItem);
                    addedEntries.put(currentTrafficItem, item);
                }
                mItemList.add(item);
            }
        }
        // The loading row goes after all items, so it is the last row while more results exist.
        if (bContainsLoadMoreEntry) {
            LoadingDummySearchResultListItem loadingItem = new LoadingDummySearchResultListItem();
            mItemList.add(loadingItem);
        }
        return addedEntries;
    }
}
