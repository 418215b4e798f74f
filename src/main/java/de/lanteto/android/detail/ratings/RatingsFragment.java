/*
 * Shows the ratings of one search-result entry, which arrives as a parcelable in the fragment
 * arguments. onActivityCreated builds a RatingsListAdapter and starts a RatingsQuery. The query's
 * finish or error callback is posted to the UI thread, where it either fills the adapter or shows
 * the error view. A local broadcast receiver repeats the query from onCreate until onDestroy. On
 * the tablet layout a second receiver, active only between onResume and onPause, pops the back
 * stack when a map marker is selected or deselected. Rating starts from the toolbar button on
 * tablets or from the options menu on phones.
 */
package de.lanteto.android.detail.ratings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.BaseFragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.lanteto.android.R;
import de.lanteto.android.app.LantetoApplication;
import de.lanteto.android.data.searchresult.SearchResultItemEntry;
import de.lanteto.android.net.ratings.RatingsQuery;
import de.lanteto.android.net.ratings.RatingsQueryConfiguration;
import de.lanteto.android.net.roa.ROAManager;
import de.lanteto.android.tracking.GoogleAnalyticsTracking;
import de.lanteto.android.utils.DeviceUtils;

import java.util.ArrayList;

public class RatingsFragment extends BaseFragment implements RatingsQuery.OnRatingsQueryFinishedListener {
    /**
     * Local broadcast action that makes this fragment reload its ratings; the receiver for it is
     * registered in onCreate.
     */
    public static final String ACTION_REFRESH_REQUESTED = "RatingsFragment.ACTION_REFRESH_REQUESTED";

    /**
     * Key under which the SearchResultItemEntry parcelable must be stored in the fragment
     * arguments; onCreate reads it from there.
     */
    public static final String RATINGS_FRAGMENT_SEARCH_RESULT_ITEM_ENTRY_INTENT_PARAM = "searchResultItemEntry";

    /**
     * Entry whose ratings are shown; its id keys both the query and the rate action, and
     * isMediaEntry picks the green star drawables.
     */
    private SearchResultItemEntry mSearchResultItemEntry;
    
    /**
     * Query still running, or null; both callbacks reset it to null, so a later cancel only
     * reaches a query that has not yet reported back.
     */
    private RatingsQuery mRatingsQuery = null;
    private RatingsListAdapter mRatingsListAdapter;
    private BroadcastReceiver mRefreshRequestedBroadcastReceiver;
    /**
     * Set only on the tablet layout, by onResume; on phones it stays null and the unregister call
     * skips it.
     */
    private BroadcastReceiver mMapFragmentMarkerActionsBroadcastReceiver = null;

    protected ImageButton mRateEntryButton;

    private ListView mRatingsListView;
    private View mProgressView;
    private View mErrorView;
    private TextView mErrorTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null here, so the fragment has to be created with an
        // arguments bundle.
        mSearchResultItemEntry = getArguments().getParcelable(RATINGS_FRAGMENT_SEARCH_RESULT_ITEM_ENTRY_INTENT_PARAM);
        setHasOptionsMenu(true);

        // Registered in onCreate rather than onResume, so a refresh request is handled while the
        // fragment is paused or stopped too, until onDestroy.
        registerRefreshRequestedBroadcastReceiver();
    }

    public void onStart() {
        super.onStart();
        unregisterMapFragmentMarkerActionsBroadcastReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with the unregister in onPause, so marker broadcasts act only while this fragment
        // is resumed.
        registerMapFragmentMarkerActionsBroadcastReceiver();
    }

    public void onPause() {
        super.onPause();
        unregisterMapFragmentMarkerActionsBroadcastReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.ratings_fragment_layout, container, false);
        
        // Toolbar
        RelativeLayout tabletToolbarContainer = (RelativeLayout)fragmentView.findViewById(R.id.ratings_fragment_toolbar);
        tabletToolbarContainer.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)tabletToolbarContainer.getLayoutParams();
        // Three quarters of the action bar height, multiplied before dividing so integer division
        // loses less; a 112 px resource gives 112 * 3 / 4 = 84 px.
        layoutParams.height = getResources().getDimensionPixelSize(R.dimen.abc_action_bar_default_height_material) * 3/4;
        tabletToolbarContainer.setLayoutParams(layoutParams);

        mRatingsListView = (ListView) fragmentView.findViewById(R.id.ratings_fragment_list);
        mProgressView = fragmentView.findViewById(R.id.ratings_fragment_progress_view);
        mErrorView = fragmentView.findViewById(R.id.ratings_fragment_error_view);
        mErrorTextView = (TextView) fragmentView.findViewById(R.id.ratings_fragment_error_text_view);
        return fragmentView;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The list, progress and error views were already looked up in onCreateView, so the query
        // can start before the toolbar is set up.
        requestRatings();

        RelativeLayout toolbar = (RelativeLayout)getView().findViewById(R.id.ratings_fragment_toolbar);
        // Tablet branch: the toolbar stays visible and its rate button takes over from the options
        // menu.
        if (DeviceUtils.useTabletLayout()) {
            toolbar.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)toolbar.getLayoutParams();
            layoutParams.height = getResources().getDimensionPixelSize(R.dimen.abc_action_bar_default_height_material) * 3/4;
            toolbar.setLayoutParams(layoutParams);
            setHasOptionsMenu(false);

            mRateEntryButton = (ImageButton)toolbar.findViewById(R.id.ratings_fragment_toolbar_rate_entry_button);
            mRateEntryButton.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    rateEntry();
                }
            });
            
            // Flap Tablet layout padding
            int flapWidth = getResources().getDimensionPixelSize(R.dimen.result_list_tablet_flap_width);
            // The flap width is added to the existing right padding of the list, progress, error
            // and error text views, so their content clears the flap.
            mRatingsListView.setPadding(mRatingsListView.getPaddingLeft(),
                    mRatingsListView.getPaddingTop(), mRatingsListView.getPaddingRight() + flapWidth,
                    mRatingsListView.getPaddingBottom());
            
            mProgressView.setPadding(mProgressView.getPaddingLeft(),mProgressView.getPaddingTop(), 
                    mProgressView.getPaddingRight() + flapWidth, mProgressView.getPaddingBottom());
            
            mErrorView.setPadding(mErrorView.getPaddingLeft(), mErrorView.getPaddingTop(),
                    mErrorView.getPaddingRight() + flapWidth, mErrorView.getPaddingBottom());

            mErrorTextView.setPadding(mErrorTextView.getPaddingLeft(), mErrorTextView.getPaddingTop(),
                    mErrorTextView.getPaddingRight() + flapWidth, mErrorTextView.getPaddingBottom());
        } else {
            // Phone branch: rating goes through the options menu, and the toolbar that
            // onCreateView made visible is hidden again.
            setHasOptionsMenu(true);
            toolbar.setVisibility(View.GONE);
        }
        
        GoogleAnalyticsTracking.getInstance().sendGoogleTagOpenScreenEvent("ratings");
        
    }

    private void requestRatings() {
        // A new adapter is made on every call, so a refresh replaces the shown ratings instead of
        // adding to the old ones.
        mRatingsListAdapter = new RatingsListAdapter(getWeakReferenceForActivity(), mSearchResultItemEntry.isMediaEntry());
        mRatingsListView.setAdapter(mRatingsListAdapter);

        if (mSearchResultItemEntry != null) {
            // While loading, progress is shown and any error left from an earlier attempt is
            // hidden.
            mProgressView.setVisibility(View.VISIBLE);
            mErrorView.setVisibility(View.GONE);

            // A refresh that arrives while a query is running cancels that query before its
            // replacement is started.
            if (mRatingsQuery != null) {
                mRatingsQuery.cancelQuery();
            }

            RatingsQueryConfiguration ratingsQueryConfiguration = new RatingsQueryConfiguration(
                    mSearchResultItemEntry.getEntryId());
            mRatingsQuery = new RatingsQuery(ratingsQueryConfiguration, this);
            mRatingsQuery.start();
        }
    }

    @Override
    public String getTitle() {
        return LantetoApplication.getComponent().context().getApplicationContext()
                .getString(R.string.ratings_fragment_title);
    }

    @Override
    public void onDestroy() {
        // A query still running when the fragment is destroyed is cancelled and dropped.
        if (mRatingsQuery != null) {
            mRatingsQuery.cancelQuery();
            mRatingsQuery = null;
        }

        unregisterRefreshRequestedBroadcastReceiver();
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Menu items added by others are cleared first, so only the rating actions from this menu
        // resource remain.
        menu.clear();
        inflater.inflate(R.menu.ratings_fragment_actions, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The result of super is ignored; only the rate action reports true, and every other item
        // returns false.
        super.onOptionsItemSelected(item);

        boolean handled = false;
        if (item.getItemId() == R.id.ratings_fragment_action_rate) {
            rateEntry();
            handled = true;
        }

        return handled;

    }
    
    private void rateEntry() {
        // The entry-rate action is sent with the entry id before any rating UI is opened.
        ROAManager.sendAction(ROAManager.ROAAction.ROA_ACTION_ENTRYRATE,
                mSearchResultItemEntry.getEntryId());
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // The Intent only serves to build an extras bundle holding the entry under the key
        // "entry", which newInstance receives.
        Intent intent = new Intent();
        intent.putExtra("entry", mSearchResultItemEntry);
        // Tablets show a dialog over the list; phones replace the ratings container and add the
        // step to the back stack, so Back returns to the list.
        if (DeviceUtils.useTabletLayout()) {
            PostRatingDialogFragment.newInstance(intent.getExtras()).show(transaction, "POST_RATING_DIALOG_FRAGMENT_TAG");
        } else {
            PostRatingFragment postRatingFragment = PostRatingFragment.newInstance(intent.getExtras());
            transaction.replace(R.id.ratings_activity_fragment_container, postRatingFragment);
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }

    @Override
    public void onRatingsQueryFinished(final ArrayList<RatingDataItem> ratingDataItems) {
        // Cleared first, so later calls to onDestroy or requestRatings do not cancel a query that
        // has already finished.
        mRatingsQuery = null;

        // The result is dropped when the activity is no longer accessible; otherwise the view
        // updates are posted to the UI thread.
        if (getWeakReferenceForActivity().isActivityAccessible()) {
            getWeakReferenceForActivity().get().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    mProgressView.setVisibility(View.GONE);
                    // The items are added to the adapter made by the most recent requestRatings
                    // call, and the media flag is passed again.
                    mRatingsListAdapter.addRatings(ratingDataItems, mSearchResultItemEntry.isMediaEntry());
                }
            });
        }
    }

    @Override
    public void onRatingsQueryError(final String errorMessage, int errorCode) {
        mRatingsQuery = null;

        if (getWeakReferenceForActivity().isActivityAccessible()) {
            getWeakReferenceForActivity().get().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    mProgressView.setVisibility(View.GONE);
                    // A null message falls back to the general web-service error string.
                    if (errorMessage != null) {
                        mErrorTextView.setText(errorMessage);
                    } else {
                        mErrorTextView.setText(getResources().getString(
                                R.string.telegate_webservice_query_general_error_message));
                    }

                    mErrorView.setVisibility(View.VISIBLE);
                }
            });
        }

    }

    private void registerRefreshRequestedBroadcastReceiver() {
        IntentFilter intentFilterRefreshRequested = new IntentFilter();
        intentFilterRefreshRequested.addAction(ACTION_REFRESH_REQUESTED);
        mRefreshRequestedBroadcastReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// A refresh runs the whole load again: a new adapter, progress shown and a new
				// query.
				requestRatings();
			}
        };
        LocalBroadcastManager.getInstance(LantetoApplication.getComponent().context().getApplicationContext()).registerReceiver(
        		mRefreshRequestedBroadcastReceiver, intentFilterRefreshRequested);
    }

    private void unregisterRefreshRequestedBroadcastReceiver() {
        if (mRefreshRequestedBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(LantetoApplication.getComponent().context().getApplicationContext()).unregisterReceiver(
                    mRefreshRequestedBroadcastReceiver);
        }
    }
    

    private void registerMapFragmentMarkerActionsBroadcastReceiver() {
        // Phones register nothing, so the field stays null and unregistering does nothing.
        if (DeviceUtils.useTabletLayout()) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("de.lanteto.android.MAP_FRAGMENT_MARKER_SELECTED");
            intentFilter.addAction("de.lanteto.android.MAP_FRAGMENT_MARKER_DESELECTED");
            mMapFragmentMarkerActionsBroadcastReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    // Any marker selection or deselection pops one entry from this fragment's
                    // fragment manager back stack.
                    getFragmentManager().popBackStack();
                }
            };
            LocalBroadcastManager.getInstance(LantetoApplication.getComponent().context().getApplicationContext()).registerReceiver(
                    mMapFragmentMarkerActionsBroadcastReceiver, intentFilter);
        }
    }

    private void unregisterMapFragmentMarkerActionsBroadcastReceiver() {
        if ((mMapFragmentMarkerActionsBroadcastReceiver != null)) {
            LocalBroadcastManager.getInstance(LantetoApplication.getComponent().context().getApplicationContext()).unregisterReceiver(
                    mMapFragmentMarkerActionsBroadcastReceiver);
        }
    }

}
