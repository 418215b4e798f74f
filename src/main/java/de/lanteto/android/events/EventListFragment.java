/*
 * Event-specific variant of the search result list. It builds an EventListAdapter, queries through
 * EventsQuery, and drops the options menu, the alternative sort and the tablet toolbar. Tapping an
 * event or movie row packs the location, the event's index inside it and the location-based flag
 * into one bundle. On tablets the bundle goes to a detail fragment stacked over this one; on
 * phones it goes to a separate detail activity. A click on a map info window brings phones back to
 * the list and scrolls it to the location's header row.
 */
package de.lanteto.android.events;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;

import de.lanteto.android.data.events.EventItemAbstract;
import de.lanteto.android.data.events.EventLocationItem;
import de.lanteto.android.data.gasstations.SortType;
import de.lanteto.android.data.searchresult.SearchResultItem;
import de.lanteto.android.events.detail.EventDetailActivity;
import de.lanteto.android.events.detail.EventDetailListFragment;
import de.lanteto.android.net.events.EventsQuery;
import de.lanteto.android.result.ResultListAdapter;
import de.lanteto.android.searchresult.ResultListItemInterface;
import de.lanteto.android.searchresult.SearchResultListFragment;
import de.lanteto.android.tracking.GoogleAnalyticsTracking;
import de.lanteto.android.utils.DeviceUtils;
import de.lanteto.android.utils.LogWrapper;

public class EventListFragment
    extends SearchResultListFragment
{

    private static final String LOG_TAG = EventListFragment.class.getSimpleName();

    @Override public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // no options menu for this feature
        setHasOptionsMenu(false);
    }

    @Override
    protected View createTabletToolbar(LayoutInflater layoutInflater)
    {
        return null;
    }

    @Override
    protected void updateActionBarButtons()
    {
    }

    /**
     * The chain of null checks means a missing adapter or search result yields GONE instead of a
     * null dereference.
     */
    @Override
    protected int getMapButtonVisibility()
    {
        // hide button if GPLAY or result location items are not available
        return (DeviceUtils.isGooglePlayServiceAvailable()
                && mSearchResultActivityViewModel.getCurrentAdapter() != null
                && mSearchResultActivityViewModel.getCurrentAdapter().getSearchResult() != null
                && mSearchResultActivityViewModel.getCurrentAdapter()
                                                 .getSearchResult()
                                                 .hasLocationItems()) ? View.VISIBLE : View.GONE;
    }

    protected void startDetailActivity(EventItemAbstract event, EventLocationItem eventLocation)
    {
        Bundle extras = new Bundle();
        extras.putParcelable("detailEntry", eventLocation);
        // The detail screen receives the whole location plus this index rather than the event
        // itself. indexOf gives -1 if the event is not in the location's event list.
        int eventIndex = eventLocation.getEvents().indexOf(event);
        extras.putInt("eventItemIndexIntentParam", eventIndex);
        extras.putBoolean(
                "isLocationBased",
                mSearchResultActivityViewModel.getSearchQueryConfiguration().isLocationBased());

        if (DeviceUtils.useTabletLayout())
        {
            // Fragment attached to container
            EventDetailListFragment eventDetailListFragment = new EventDetailListFragment();
            eventDetailListFragment.setArguments(extras);

            // Hiding this fragment and adding the detail to the same container on the back stack
            // lets Back bring the list back.
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.hide(this);
            transaction.add(getContainerId(), eventDetailListFragment);
            transaction.addToBackStack(null);
            transaction.commit();
        }
        else
        {
            // push new event list detail activity
            if (getWeakReferenceForActivity().isActivityAccessible()) {
                // The activity is reached through a weak reference, so nothing is started once it
                // is no longer accessible.
                Intent intent = new Intent();
                intent.setClass(getWeakReferenceForActivity().get(), EventDetailActivity.class);
                intent.putExtras(extras);
                getWeakReferenceForActivity().get().startActivity(intent);
            }
        }
    }

    @Override
    protected Class getSearchQueryClass()
    {
        return EventsQuery.class;
    }

    @Override
    public BaseAdapter createNewAdapter()
    {
        // When no map button exists, its size is passed as -1.
        return new EventListAdapter(getWeakReferenceForActivity(),
                                    mSearchResultActivityViewModel.getSearchQueryConfiguration(),
                                    (getSwitchToMapButton() != null) ? getSwitchToMapButton().getSize() : -1);
    }

    @Override
    protected SortType getAlternativeSortType()
    {
        return null;
    }

    @Override
    public void onClickedItem(ResultListItemInterface item)
    {
        // Only event and movie rows open details; header and loading rows are ignored. The cast
        // holds because only EventListItemAbstract subclasses report these two view types.
        if(item.getViewType() == ResultListAdapter.ItemViewType.EVENT_LIST_ITEM_EVENT
            || item.getViewType() == ResultListAdapter.ItemViewType.EVENT_LIST_ITEM_MOVIE)
        {
            startDetailActivity(((EventListItemAbstract) item).getEventItem(), ((EventListItemAbstract) item).getEventLocationItem());
        }
    }

    @Override
    protected void sendGoogleAnalyticsEventOnNewRequestStarted()
    {
        GoogleAnalyticsTracking.getInstance().sendGoogleTagEvent("event_list", "event_list", "more_result");
    }

    @Override
    protected void showErrorMessageOnSearchQueryErrorWithouAnyResults(String errorMessage, int errorCode)
    {
        // Only the message text is handed to the current adapter; the error code does not affect
        // what is shown.
        mSearchResultActivityViewModel.getCurrentAdapter().showErrorMessage(errorMessage);
    }

    @Override
    public void onMapFragmentInfoWindowClicked(SearchResultItem item)
    {
        // On phones the activity is switched back to the list first; on tablets no switch happens.
        // A host that is not an EventListActivity is only logged.
        if (!DeviceUtils.useTabletLayout()) {
            try {
                if (getWeakReferenceForActivity().isActivityAccessible()) {
                    ((EventListActivity) getWeakReferenceForActivity().get()).switchToSearchResultListFragment();
                }
            }
            catch (ClassCastException ex) {
                LogWrapper.d(LOG_TAG, "onMapFragmentInfoWindowClicked(): Cannot cast to EventListActivity");
            }
        }

        // The item must be an EventLocationItem. If it has no header row, the position -1 is
        // passed on unchanged.
        mStandardResultList.setSelection(((EventListAdapter) mSearchResultActivityViewModel.getCurrentAdapter()).getListItemPositionForLocation(
            (EventLocationItem) item));

    }
}
