/*
 * Adapts the generic search result list fragment to traffic. It supplies the traffic query class
 * and adapter, opens details for a tapped row or a map info window, and sends analytics events. A
 * street passed in the arguments stays in mStreet until a view model change produces a matching
 * header row. The list then scrolls to that header, and the street is cleared from both the field
 * and the arguments, so later updates do not scroll again. The map button shows only when Play
 * services are available and the current result has location items.
 */
package de.lanteto.android.traffic;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.BaseAdapter;

import de.lanteto.android.data.gasstations.SortType;
import de.lanteto.android.data.searchresult.SearchResultItem;
import de.lanteto.android.data.traffic.Traffic;
import de.lanteto.android.net.traffic.TrafficSearchQuery;
import de.lanteto.android.result.ResultListAdapter;
import de.lanteto.android.searchresult.ContentDescriptionHeader;
import de.lanteto.android.searchresult.ResultListItemInterface;
import de.lanteto.android.searchresult.SearchResultListFragment;
import de.lanteto.android.tracking.GoogleAnalyticsTracking;
import de.lanteto.android.traffic.detail.TrafficDetailActivity;
import de.lanteto.android.traffic.detail.TrafficDetailListFragment;
import de.lanteto.android.utils.DeviceUtils;

/**
 * Search result traffic list fragment
 */
public class TrafficSearchResultListFragment extends SearchResultListFragment {
    /**
     * custom code
     */
    private static int GRISU_NO_HITS_ERROR_CODE_PREFIX = 422;

    /**
     * componentname
     */
    private static final String LOG_TAG = TrafficSearchResultListFragment.class.getSimpleName();
    /**
     * street intent parameter
     */
    private String mStreet;
    /**
     * Map button
     */
    private MenuItem mMapButton;

    /*
     * (non-Javadoc)
     * 
     * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Without a street argument mStreet stays null, and onViewModelChanged never scrolls.
        super.onCreate(savedInstanceState);
        // check if street was set and hand over the parameter
        Bundle argumentBundle = getArguments();
        if (argumentBundle != null) {
            mStreet = argumentBundle.getString(TrafficSearchResultActivity.WIDGET_TRAFFIC_STREET_INTENT_PARAM, null);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * de.lanteto.android.searchresult.SearchResultListFragment#createTabletToolbar
     * (android.view.LayoutInflater)
     */
    @Override
    protected View createTabletToolbar(LayoutInflater layoutInflater) {
        // Returning null means no tablet toolbar view is supplied.
        return null;
    }

    /**
     * Left empty, so no action bar buttons are changed for traffic.
     */
    @Override
    protected void updateActionBarButtons() {
    }

    /**
     * starts detail activity
     *
     * @param entry {@link Traffic}
     */
    protected void startDetailActivity(Traffic entry) {
        // The same bundle serves as fragment arguments on tablets and as intent extras on phones,
        // with the entry under "detailEntry" in both cases.
        Bundle intentBundle = new Bundle();
        intentBundle.putParcelable("detailEntry", entry);

        // On tablets the detail fragment replaces the hidden list in the same container.
        if (DeviceUtils.useTabletLayout()) {
            TrafficDetailListFragment fragment = new TrafficDetailListFragment();
            fragment.setArguments(intentBundle);
            // Close this tabs currently opened fragment
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // Hide the search result list fragment
            fragmentTransaction.hide(this);
            // add the details to the activity
            fragmentTransaction.add(getContainerId(), fragment);
            // Adding to the back stack lets Back undo the transaction, removing the detail
            // fragment and showing the hidden list again.
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        } else {
            // if activity reference is available
            if (getWeakReferenceForActivity().isActivityAccessible()) {
                // On phones the detail activity starts only if the activity is still accessible;
                // otherwise the click has no effect.
                Intent intent = new Intent();
                intent.setClass(getWeakReferenceForActivity().get(),
                        TrafficDetailActivity.class);
                intent.putExtras(intentBundle);
                getWeakReferenceForActivity().get().startActivity(intent);
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * de.lanteto.android.searchresult.SearchResultListFragment#getSearchQueryClass
     * ( )
     */
    @Override
    protected Class getSearchQueryClass() {
        return TrafficSearchQuery.class;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * de.lanteto.android.searchresult.SearchResultListFragment#createNewAdapter()
     */
    @Override
    public BaseAdapter createNewAdapter() {
        // The map button size falls back to -1 when there is no switch-to-map button.
        return new TrafficSearchResultListAdapter(getWeakReferenceForActivity(),
                mSearchResultActivityViewModel
                        .getSearchQueryConfiguration(), (getSwitchToMapButton() != null) ? (getSwitchToMapButton().getSize()) : (-1));
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * de.lanteto.android.searchresult.SearchResultListFragment#getAlternativeSortType
     * ()
     */
    @Override
    protected SortType getAlternativeSortType() {
        // Null means traffic offers no alternative sort order.
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * de.lanteto.android.searchresult.ResultListViewClickListener#onClickedItem
     * (de.lanteto.android.searchresult.ResultListItemInterface)
     */
    @Override
    public void onClickedItem(ResultListItemInterface selectedItem) {
        // Only traffic rows open details; header and loading rows are ignored, which makes the
        // cast safe.
        if (selectedItem.getViewType() == ResultListAdapter.ItemViewType.TRAFFIC) {
            startDetailActivity(((TrafficSearchResultListItem) selectedItem).getTraffic());
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see de.lanteto.android.searchresult.SearchResultListFragment#
     * sendGoogleAnalyticsEventOnNewRequestStarted()
     */
    @Override
    protected void sendGoogleAnalyticsEventOnNewRequestStarted() {
        // send tracking request
        GoogleAnalyticsTracking.getInstance().sendGoogleTagEvent("traffic/result_list", "element", "more_result");
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * de.lanteto.android.searchresult.SearchResultListFragment#onViewModelChanged
     * ()
     */
    @Override
    protected void onViewModelChanged() {
        // The base handling runs first, then the street scroll is attempted.
        super.onViewModelChanged();
        // Runs on the UI thread because it walks the adapter and scrolls the list view.
        getWeakReferenceForActivity().get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // if we have a street start scrolling
                if (mStreet != null) {
                    // Scans the rows for the first header whose description equals the street
                    // ignoring case; for example, a street of "a 3" matches the header "A 3".
                    // Non-header rows are skipped.
                    for (int i = 0; i < mSearchResultActivityViewModel.getCurrentAdapter().getCount(); i++) {
                        Object listItem = mSearchResultActivityViewModel.getCurrentAdapter().getItem(i);
                        if (listItem instanceof ContentDescriptionHeader) {
                            ContentDescriptionHeader header = (ContentDescriptionHeader) listItem;
                            if (header.getContentDescription().equalsIgnoreCase(mStreet)) {
                                // the destined section header was found
                                final int scrollIndex = i;
                                // Posting to the list queues the scroll behind work already
                                // pending on its message queue, rather than scrolling during this
                                // callback.
                                mStandardResultList.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // An offset of 0 places the header at the top of the list.
                                        mStandardResultList.smoothScrollToPositionFromTop(scrollIndex, 0);
                                    }
                                });
                                // Clearing the field and the argument means a recreated fragment's
                                // onCreate reads no street, and later changes do not scroll again.
                                // If no header matched, mStreet is kept and the next change
                                // retries.
                                mStreet = null;
                                Bundle argumentBundle = getArguments();
                                if (argumentBundle != null) {
                                    argumentBundle.remove(TrafficSearchResultActivity.WIDGET_TRAFFIC_STREET_INTENT_PARAM);
                                }
                                // Stops at the first matching header.
                                break;
                            }
                        }
                    }
                }
            }
        });

    }

    /*
     * (non-Javadoc)
     * 
     * @see de.lanteto.android.searchresult.SearchResultListFragment#
     * showErrorMessageOnSearchQueryErrorWithouAnyResults(java.lang.String)
     */
    @Override
    protected void showErrorMessageOnSearchQueryErrorWithouAnyResults(final String errorMessage, int resultErrorCode) {
        // send tracking request
        if (resultErrorCode / 100 == GRISU_NO_HITS_ERROR_CODE_PREFIX) {
            // Integer division drops the last two digits, so a code such as 42201 gives 422 and is
            // tracked as no result, while 42301 gives 423 and 422 itself gives 4.
            GoogleAnalyticsTracking.getInstance().sendGoogleTagEvent("traffic/result_list", "search", "no_result");
        }
        // The tracking above is sent even when the activity is gone; only the error display needs
        // it.
        if (getWeakReferenceForActivity().isActivityAccessible()) {
            getWeakReferenceForActivity().get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The adapter is updated on the UI thread because it backs the visible list.
                    mSearchResultActivityViewModel.getCurrentAdapter().showErrorMessage(errorMessage);
                }
            });
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * de.lanteto.android.searchresult.SearchResultListFragment#onMapFragmentInfoWindowClicked
     * (de.lanteto.android.data.searchresult.SearchResultItem)
     */
    @Override
    public void onMapFragmentInfoWindowClicked(SearchResultItem selectedItem) {
        // send tracking request
        GoogleAnalyticsTracking.getInstance().sendGoogleTagOpenScreenEvent("traffic/result_map/detail");

        // Items on this map are treated as Traffic, and they open the same detail path as a list
        // tap.
        startDetailActivity((Traffic) selectedItem);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * de.lanteto.android.searchresult.SearchResultListFragment#getMapButtonVisibility
     * ()
     */
    @Override
    protected int getMapButtonVisibility() {
        // The checks short-circuit in order, so getSearchResult is called only on a non-null
        // adapter, and hasLocationItems only on a non-null result.
        if (DeviceUtils.isGooglePlayServiceAvailable() && mSearchResultActivityViewModel.getCurrentAdapter() != null
                && mSearchResultActivityViewModel.getCurrentAdapter().getSearchResult() != null
                && mSearchResultActivityViewModel.getCurrentAdapter().getSearchResult().hasLocationItems()) {
            return View.VISIBLE;
        } else {
            return View.GONE;
        }
    }
}
