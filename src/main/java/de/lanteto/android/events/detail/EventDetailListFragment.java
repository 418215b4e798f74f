/*
 * Shows the detail list for one event of an event location and, when the location has coordinates,
 * looks up a related media entry nearby. onCreate picks the event from the location's event list
 * by the index in the fragment arguments. onActivityCreated starts a quick search whose trade
 * depends on the event type, and the listener callbacks show the first hit and clear the pending
 * query. The single in-flight query in mMediaEntrySearchQuery is cancelled on detach and on
 * destroy, so no callback arrives after the fragment is gone.
 */
package de.lanteto.android.events.detail;

import android.location.Location;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import de.lanteto.android.R;
import de.lanteto.android.data.events.EventItemAbstract;
import de.lanteto.android.data.events.EventLocationItem;
import de.lanteto.android.data.searchresult.SearchResultAbstract;
import de.lanteto.android.data.searchresult.SearchResultItemEntry;
import de.lanteto.android.detail.BaseDetailListAdapter;
import de.lanteto.android.detail.BaseDetailListFragment;
import de.lanteto.android.detail.viewmodel.DetailListFragmentViewModel;
import de.lanteto.android.net.search.QuickSearchQueryConfiguration;
import de.lanteto.android.net.search.SearchQuery;
import de.lanteto.android.net.search.StandardSearchQuery;
import de.lanteto.android.utils.DeviceUtils;
import de.lanteto.android.utils.LogWrapper;

import java.util.ArrayList;

public class EventDetailListFragment extends BaseDetailListFragment implements SearchQuery.OnSearchQueryFinishedListener
{
    private static final String LOG_TAG = EventDetailListFragment.class.getSimpleName();
    private EventItemAbstract mAbstractEventItem;
    /**
     * Pending media-entry search, or null when none is running; both listener callbacks reset it.
     */
    private StandardSearchQuery mMediaEntrySearchQuery = null;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if(mDetailListFragmentViewModel.getSearchResultItem() != null)
        {
            // The index defaults to -1 when the argument is absent, which the range check below
            // rejects, leaving mAbstractEventItem null.
            int eventIndex = getArguments().getInt(EventDetailActivity.EVENT_ITEM_INDEX_INTENT_PARAM, - 1);
            ArrayList<EventItemAbstract> abstractEventItems = ((EventLocationItem)mDetailListFragmentViewModel.getSearchResultItem()).getEvents();
            // Only an index within 0..size-1 is used; for a list of 3 events, index 3 is ignored.
            if((eventIndex >= 0) && (eventIndex < abstractEventItems.size()))
            {
                mAbstractEventItem = abstractEventItems.get(eventIndex);
                LogWrapper.d("EventDetailActivity", "mAbstractEventItem: " + mAbstractEventItem);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        if(mDetailListFragmentViewModel.getSearchResultItem().isShowableInMap())
        {
            Location searchLocation = new Location("reverseGeocoded");
            searchLocation.setLongitude(mDetailListFragmentViewModel.getSearchResultItem().getLongitude());
            searchLocation.setLatitude(mDetailListFragmentViewModel.getSearchResultItem().getLatitude());
            // A query left from an earlier call is cancelled before a new one may replace it.
            if(mMediaEntrySearchQuery != null)
            {
                mMediaEntrySearchQuery.cancelQuery();
            }
            String trade = null;
            // Maps the event type to a trade for the search; types without a case fall to default
            // and keep trade null.
            switch(mAbstractEventItem.getEventType())
            {
                case MOVIES:
                    trade = "y3AppEventKino";
                    break;

                default:
                    break;
                case MUSIC:
                    trade = "y3AppEventMusik";
                    break;

                case STAGE:
                    trade = "y3AppEventB\u00fchne";
                    break;

                case PARTY:
                    trade = "y3AppEventParty";
                    break;

                case EXHIBITION:
                    trade = "y3AppEventAusstellungen";
                    break;

            }

            //no trade for this event type, so no media entry is requested
            if(trade != null)
            {
                // Quick search around the location for the trade; the other arguments go to
                // QuickSearchQueryConfiguration as they stand, and this fragment receives the
                // result.
                QuickSearchQueryConfiguration config = new QuickSearchQueryConfiguration(searchLocation, trade, Integer.valueOf(1), null, true);
                mMediaEntrySearchQuery = new StandardSearchQuery(config, this);
                mMediaEntrySearchQuery.start();
            }
        }

        // The change-entry control is hidden here and again in onCreateOptionsMenu.
        if(mToolbarChangeEntryButton != null)
        {
            mToolbarChangeEntryButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        mChangeEntryButton.setVisible(false);
    }

    @Override
    public void onSearchQueryFinished(SearchResultAbstract result)
    {
        // Clearing the field first marks the query as finished, so onDetach and onDestroy do not
        // cancel it.
        mMediaEntrySearchQuery = null;
        if(result.getItemCount() > 0)
        {
            // Only the first result is shown; an empty result shows nothing.
            SearchResultItemEntry mediaEntry = (SearchResultItemEntry)result.getItem(0);
            showMediaEntry(mediaEntry);
        }
    }

    @Override
    public void onSearchQueryError(String errorMessage, int errorCode)
    {
        mMediaEntrySearchQuery = null;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Cancelling here and again in onDestroy covers both lifecycle paths; the null reset makes
        // the second check a no-op.
        if(mMediaEntrySearchQuery != null)
        {
            mMediaEntrySearchQuery.cancelQuery();
            mMediaEntrySearchQuery = null;
        }
    }

    @Override
    public void onDestroy()
    {
        if(mMediaEntrySearchQuery != null)
        {
            mMediaEntrySearchQuery.cancelQuery();
            mMediaEntrySearchQuery = null;
        }
        super.onDestroy();

    }

    @Override
    protected int getDetailMediaEntryRowHorizontalPaddingDimension()
    {
        return R.dimen.event_detail_list_item_horizontal_padding;
    }

    @Override
    protected BaseDetailListAdapter getDetailListAdapter()
    {
        // Passes the view model's item as an EventLocationItem together with the event chosen in
        // onCreate, which is null when the index was invalid.
        return new EventDetailListAdapter(this, (EventLocationItem)mDetailListFragmentViewModel.getSearchResultItem(), mAbstractEventItem);
    }

    @Override
    protected String getGoogleAnalyticsPage()
    {
        return "events/detail";
    }

    @Override
    public boolean allowsDetailOptions()
    {
        return !DeviceUtils.useTabletLayout();
    }

    @Override protected Class<? extends DetailListFragmentViewModel> getViewModelClass()
    {
        return EventDetailListFragmentViewModel.class;
    }
}
