/*
 * Flattens search results into event list rows. Each location becomes a header row, followed by
 * one row for each event or movie it holds. A loading row is appended when more pages follow.
 * While rows are appended, a location-to-header table is filled, which lets
 * getListItemPositionForLocation turn a location picked on the map back into a list position.
 */
package de.lanteto.android.events;

import de.lanteto.android.app.BaseFragmentActivityWeakReference;
import de.lanteto.android.data.events.EventItem;
import de.lanteto.android.data.events.EventItemAbstract;
import de.lanteto.android.data.events.EventItemMovie;
import de.lanteto.android.data.events.EventLocationItem;
import de.lanteto.android.data.searchresult.SearchResultItem;
import de.lanteto.android.net.search.SearchQueryConfiguration;
import de.lanteto.android.searchresult.LoadingDummySearchResultListItem;
import de.lanteto.android.searchresult.ResultListItemInterface;
import de.lanteto.android.searchresult.SearchResultListAdapter;

import java.util.ArrayList;
import java.util.Hashtable;

public class EventListAdapter
    extends SearchResultListAdapter
{
    /**
     * Maps every location appended so far to its header row. This class only adds entries and
     * never clears them, so positions can still be found for locations from earlier pages.
     */
    private Hashtable<EventLocationItem, ResultListItemInterface> mLocationLookupTable;

    public EventListAdapter(BaseFragmentActivityWeakReference baseFragmentActivityWeakReference,
                            SearchQueryConfiguration searchQueryConfiguration,
                            int floatingMapButtonSize)
    {
        super(baseFragmentActivityWeakReference, searchQueryConfiguration, floatingMapButtonSize);
        mLocationLookupTable = new Hashtable<EventLocationItem, ResultListItemInterface>();
    }


    /**
     * Every entry is cast to EventLocationItem, so the list must hold only locations. A null list
     * adds no rows and returns null, but hasMoreResults still adds a loading row. The returned
     * table covers only this call's locations, while mLocationLookupTable keeps all of them.
     */
    @Override
    protected Hashtable<SearchResultItem, ResultListItemInterface> addEntriesToItemList(ArrayList<SearchResultItem> entryList, boolean hasMoreResults)
    {
        Hashtable<SearchResultItem, ResultListItemInterface> mapToListItemLookupTable = null;

        if (entryList != null)
        {
            mapToListItemLookupTable = new Hashtable<SearchResultItem, ResultListItemInterface>();

            for (int n = 0; n < entryList.size(); n++)
            {
                EventLocationItem eventLocationItem = (EventLocationItem) entryList.get(n);
                EventListItemLocation eventListItemLocation = new EventListItemLocation((eventLocationItem));
                mItemList.add(eventListItemLocation);
                mLocationLookupTable.put(eventLocationItem, eventListItemLocation);
                mapToListItemLookupTable.put(eventLocationItem, eventListItemLocation);

                ArrayList<EventItemAbstract> eventList = eventLocationItem.getEvents();

                // Events that are neither EventItem nor EventItemMovie get no row. Example: a
                // location with two events and one movie adds four rows, the header plus three.
                for (int i = 0; i < eventList.size(); i++)
                {
                    EventItemAbstract eventItemAbstract = eventList.get(i);

                    if(eventItemAbstract instanceof EventItem)
                    {
                        mItemList.add(new EventListItemEvent((EventItem) eventItemAbstract, eventLocationItem));
                    }
                    else if(eventItemAbstract instanceof EventItemMovie)
                    {
                        mItemList.add(new EventListItemMovie((EventItemMovie) eventItemAbstract, eventLocationItem));
                    }
                }
            }
        }

        if (hasMoreResults)
        {
            LoadingDummySearchResultListItem item = new LoadingDummySearchResultListItem();
            mItemList.add(item);
        }

        return mapToListItemLookupTable;
    }

    /**
     * Returns -1 when the location never received a header row. Otherwise it returns that header's
     * position as computed by the base adapter.
     */
    public int getListItemPositionForLocation(EventLocationItem locationItem)
    {
        ResultListItemInterface listItem = mLocationLookupTable.get(locationItem);
        return (listItem != null ? getItemPosition(listItem) : -1);
    }
}
