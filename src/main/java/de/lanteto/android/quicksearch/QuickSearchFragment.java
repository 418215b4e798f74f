/*
 * Runs a quick-search screen that turns a tapped tile into a search-result screen. It first has to
 * find a location, in one of three ways: a one-shot GPS fix when the app is in current-location
 * mode, the stored entered address, or an address lookup built from the entered city, street and
 * number. When the arguments mark the screen as gas-station or event related, the same location
 * also drives a tile-data query, and its results are broadcast locally for the child view fragment
 * to draw, along with refresh-spinner state. The field lastClickedIcon carries a pending tap
 * across these asynchronous steps and is cleared when a search starts or the wait is cancelled.
 * Sibling views are coordinated through LocalBroadcastManager actions: receivers are registered in
 * onCreate and removed in onDestroy, and running queries are cancelled in onDetach and onDestroy.
 */
package de.lanteto.android.quicksearch;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.BaseFragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import de.lanteto.android.R;
import de.lanteto.android.app.LantetoApplication;
import de.lanteto.android.data.Address;
import de.lanteto.android.data.events.EventItemAbstract;
import de.lanteto.android.data.events.EventTileData;
import de.lanteto.android.data.gasstations.FuelType;
import de.lanteto.android.data.gasstations.GasStation;
import de.lanteto.android.events.EventListActivity;
import de.lanteto.android.favorites.FavoritesActivity;
import de.lanteto.android.gasstations.GasStationSearchResultActivity;
import de.lanteto.android.location.AddressSelectionActivity;
import de.lanteto.android.location.AddressSelectionDialogFragment;
import de.lanteto.android.location.EnteredUserLocation;
import de.lanteto.android.location.LocationActivity;
import de.lanteto.android.location.NewLocationHelper;
import de.lanteto.android.net.address.AddressQuery;
import de.lanteto.android.net.address.AddressQueryConfiguration;
import de.lanteto.android.net.address.OnAddressQueryFinishedListener;
import de.lanteto.android.net.events.EventFallbackQueryConfiguration;
import de.lanteto.android.net.events.EventTilesQuery;
import de.lanteto.android.net.events.EventTilesQueryConfiguration;
import de.lanteto.android.net.events.EventsQueryConfiguration;
import de.lanteto.android.net.gasstations.GasStationsMultiQuery;
import de.lanteto.android.net.gasstations.GasStationsMultiQueryConfiguration;
import de.lanteto.android.net.gasstations.GasStationsQueryConfiguration;
import de.lanteto.android.net.search.QuickSearchQueryConfiguration;
import de.lanteto.android.net.search.SearchQueryConfiguration;
import de.lanteto.android.net.traffic.TrafficQueryConfiguration;
import de.lanteto.android.quicksearch.vertical.LeadToVerticalFormIcon;
import de.lanteto.android.quicksearch.vertical.QuickSearchVerticalSlider;
import de.lanteto.android.searchresult.EntrySearchResultActivity;
import de.lanteto.android.tracking.GoogleAnalyticsTracking;
import de.lanteto.android.traffic.TrafficSearchResultActivity;
import de.lanteto.android.utils.DeviceUtils;
import de.lanteto.android.utils.DialogUtils;
import de.lanteto.android.utils.GenericParcelable;
import de.lanteto.android.utils.LogWrapper;
import de.lanteto.android.utils.StringUtils;
import de.lanteto.android.utils.Utils;
import de.lanteto.android.vertical.QuicksearchMenuVerticalManager;
import de.lanteto.android.vertical.Vertical;
import de.lanteto.android.webview.WebViewActivity;
import de.lanteto.android.webview.WebViewDialogFragment;

import java.util.ArrayList;
import java.util.Hashtable;

import javax.inject.Inject;

/**
 * Implements the grid click and long-click callbacks, the location helper callback, the progress
 * dialog cancel callback and the address query callback, so every asynchronous step reports back
 * into this same instance and its shared fields.
 */
public class QuickSearchFragment extends BaseFragment implements AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener, NewLocationHelper.OnLocationChangeListener, DialogInterface.OnCancelListener, OnAddressQueryFinishedListener {
    /**
     * local log tag
     */
    private static final String LOG_TAG = QuickSearchFragment.class.getSimpleName();

    /**
     * Argument key for the tab title; onCreate reads the identical literal string, so this value
     * and that lookup must be changed together.
     */
    public static final String CATEGORY_TITLE_INTENT_PARAM = "categoryTitle";

    /**
     * Argument key for the menu file name; onCreate reads the same literal, and the name feeds
     * both the icon manager and the child view fragment.
     */
    public static final String SUBMENU_FILENAME_INTENT_PARAM = "submenuFilename";

    /**
     * Argument key for the catalogue flag; it is only consulted in onCreateView when no menu file
     * name was given.
     */
    public static final String SUBMENU_LOAD_VERTICAL_CATALOGUE_INTENT_PARAM = "SUBMENU_LOAD_VERTICAL_CATALOGUE_INTENT_PARAM";

    /**
     * Argument key for the gas-station flag; when set, onCreate enables the options menu and the
     * location and refresh receivers, and update loads fuel tiles.
     */
    public static final String IS_GAS_STATION_RELATED = "QuickSearchFragment.IS_GAS_STATION_RELATED";

    /**
     * The value reads IS_EVENTS_RELATED while the constant says EVENT; onCreate uses the same
     * literal string, so both must stay in step.
     */
    public static final String IS_EVENT_RELATED = "QuickSearchFragment.IS_EVENTS_RELATED";

    /**
     * loading animation for gps request
     */
    private ProgressDialog loadingAnimation;

    /**
     * The five event types requested for the event tiles, used by both the location and the
     * address variant of startEventIconUpdates.
     */
    private static final EventItemAbstract.EventType[] ALL_EVENT_TYPES = new EventItemAbstract.EventType[]{EventItemAbstract.EventType.PARTY, EventItemAbstract.EventType.MOVIES, EventItemAbstract.EventType.STAGE, EventItemAbstract.EventType.MUSIC, EventItemAbstract.EventType.EXHIBITION};

    /**
     * category title
     */
    private String categoryIconTitle = null;

    /**
     * Passed to the icon manager in initVerticalSlider and to the child fragment factory; it stays
     * null when the arguments lack the key.
     */
    private String mSubmenuIconFilename;

    /**
     * last quick search icon which was clicked, when gps was started
     */
    private QuickSearchIconAbstract lastClickedIcon = null;

    /**
     * flag indicating whether the current view content is gas station related
     */
    private boolean mIsGasStationRelated;

    /**
     * Event flag; wherever both flags are tested in an if/else-if chain, the gas-station flag is
     * checked first and wins when both are set.
     */
    private boolean mIsEventRelated;

    /**
     * Registered for every screen variant in onCreate, because any tap may lead to a choice among
     * several addresses.
     */
    private BroadcastReceiver mOnAddressSelectedBroadcastReceiver;

    /**
     * Private action handed to the address selection activity or dialog, so the chosen address
     * comes back only to this fragment's receiver.
     */
    private static final String BROADCAST_RECEIVER_ACTION_ADDRESS_SELECTED = "QuickSearchFragment.BROADCAST_RECEIVER_ACTION_ADDRESS_SELECTED";

    /**
     * Only registered for gas-station or event screens; a swipe-to-refresh on the child view calls
     * update.
     */
    private BroadcastReceiver mOnRefreshBroadcastReceiver;

    /**
     * Holds the running fuel query, or null; a new request cancels the old one first, and the
     * callbacks reset the field to null when they fire.
     */
    private GasStationsMultiQuery mGasStationsMultiQuery = null;

    /**
     * Holds the running event tile query, or null, under the same rules as the gas station query
     * above.
     */
    private EventTilesQuery mEventTilesQuery = null;

    /**
     * Holds the running address lookup, or null; the finish and error callbacks clear it on the UI
     * thread.
     */
    private AddressQuery mAddressQuery;

    /**
     * Listens for edit-start and location-change actions from the location view; it is only
     * registered for tile screens.
     */
    private BroadcastReceiver mLocationViewFragmentBroadcastReceiver;

    /**
     * Set by onItemLongClick; the next onItemClick only resets it and starts nothing.
     */
    private boolean mIsLongClicked;

    /**
     * Injected in onCreate through the application's quick-search component, which must happen
     * before onCreateView calls initVerticalSlider.
     */
    @Inject
    QuickSearchIconManager mQuickSearchIconManager;

    /**
     * When true and no menu file name is given, onCreateView builds the child as a vertical
     * catalogue instance.
     */
    private boolean mLoadVerticalCatalogue;

    /**
     * default constructor - needed by android os
     */
    public QuickSearchFragment() {
    }

    /**
     * fragment factory
     *
     * @param quichSearchActivityBundle the bundle which is expected by this fragment
     * @return this fragment populated with the bundle values
     */
    public static QuickSearchFragment newInstance(final Bundle quichSearchActivityBundle) {
        final QuickSearchFragment f = new QuickSearchFragment();
        Bundle b = quichSearchActivityBundle;
        // A null bundle is replaced by an empty one, so instances made here always have arguments
        // and every flag falls back to its default.
        if (b == null) {
            b = new Bundle();
        }
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((LantetoApplication) getActivity().getApplication()).getQuickSearchComponent().inject(this);

        /**
         * get bundle data from fragment arguments
         */
        Bundle b = getArguments();
        // Without arguments all fields keep their defaults: null strings and false flags.
        if (b != null) {
            this.categoryIconTitle = b.getString("categoryTitle");
            this.mSubmenuIconFilename = b.getString("submenuFilename");
            // The missing-key defaults of false mean a plain category screen unless a caller opts
            // in.
            this.mLoadVerticalCatalogue = b.getBoolean("SUBMENU_LOAD_VERTICAL_CATALOGUE_INTENT_PARAM", false);
            this.mIsGasStationRelated = b.getBoolean("QuickSearchFragment.IS_GAS_STATION_RELATED", false);
            this.mIsEventRelated = b.getBoolean("QuickSearchFragment.IS_EVENTS_RELATED", false);
        }

        /**
         * enable menu handling and register broadcast receivers if gas station or event related
         */
        if (this.mIsGasStationRelated || this.mIsEventRelated) {
            // Only tile screens get the options menu, the location-view receiver and the refresh
            // receiver, since those are the screens that reload data through update.
            setHasOptionsMenu(true);
            registerLocationViewFragmentBroadcastReceiver();
            registerOnRefreshBroadcastReceiver();
        }

        // Registered unconditionally, unlike the two receivers above, so a plain category tap can
        // still receive a user-chosen address.
        registerOnAddressSelectedBroadcastReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        /**
         * gets the fragment view
         */
        View contentView;
        // Tablet and handset use different layouts, but both must contain the slider id and the
        // child container id looked up below.
        if (DeviceUtils.useTabletLayout()) {
            contentView = inflater.inflate(R.layout.quicksearch_fragment_layout_tablet, container, false);
        } else {
            contentView = inflater.inflate(R.layout.quicksearch_fragment_layout, container, false);
        }
        /**
         * add quick search view fragment programatically
         */
        final String QUICK_SEARCH_VIEW_FRAGMENT_TAG = "QuickSearchFragment.QUICK_SEARCH_VIEW_FRAGMENT_TAG";

        // The slider is rebuilt on every view creation from the current menu.
        initVerticalSlider((QuickSearchVerticalSlider) contentView.findViewById(R.id.quicksearch_vertical_slider));

        // Looks up the child by tag first, so a child fragment restored after a configuration
        // change is reused instead of a second one being added.
        QuickSearchViewFragment fragment = (QuickSearchViewFragment) getChildFragmentManager().findFragmentByTag(QUICK_SEARCH_VIEW_FRAGMENT_TAG);
        if (fragment == null) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

            // The menu file name takes precedence over the catalogue flag; the third argument is
            // true when either tile flag is set.
            if (mSubmenuIconFilename != null) {
                fragment = QuickSearchViewFragment.newInstance(this.mSubmenuIconFilename, getFragmentId(), (this.mIsGasStationRelated || this.mIsEventRelated));
            } else if (mLoadVerticalCatalogue) {
                fragment = QuickSearchViewFragment.newVerticalCatalogueInstance(getFragmentId());
            }

            transaction.add(R.id.quicksearch_fragment_layout_quick_search_view_fragment_container, fragment, QUICK_SEARCH_VIEW_FRAGMENT_TAG);
            // The child is added to the container declared in the inflated layout, so the
            // transaction is committed after inflation.
            transaction.commit();
        }

        return contentView;
    }

    /**
     * Maps the menu's icons to verticals; an empty result hides the slider with GONE so it takes
     * no layout space, and otherwise the slider is filled using the child fragment manager.
     */
    private void initVerticalSlider(QuickSearchVerticalSlider verticalSlider) {
        ArrayList<QuickSearchIconAbstract> itemList = mQuickSearchIconManager.getMenu(mSubmenuIconFilename);

        ArrayList<Vertical> verticalsList = QuicksearchMenuVerticalManager.getInstance().getVerticalsForQuicksearchItems(itemList);
        if (verticalsList.size() > 0) {
            verticalSlider.setVisibility(View.VISIBLE);
            verticalSlider.initWithVerticals(verticalsList, getChildFragmentManager());
        } else {
            verticalSlider.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        /**
         * create and setup the loading animation for gps request
         */
        loadingAnimation = new ProgressDialog(getWeakReferenceForActivity().get());
        // Cancelable, so the user can abort the wait; onCancel is registered here to handle that.
        loadingAnimation.setCancelable(true);
        loadingAnimation.setMessage(getString(R.string.progress_dialog_gps));
        loadingAnimation.setOnCancelListener(this);

        // The analytics screen event is only sent when a title was passed, for example "search/"
        // plus the title.
        if (categoryIconTitle != null) {
            GoogleAnalyticsTracking.getInstance().sendGoogleTagOpenScreenEvent("search/" + categoryIconTitle);
        }

        // Starts the first tile load here, after the progress dialog exists, because update may
        // show it.
        update();
    }

    /**
     * override method for getting the title of this fragment
     *
     * @return this fragment title
     */
    @Override
    public String getTitle() {
        /**
         * set fragment dynamic tab title
         */
        return categoryIconTitle;
    }

    /**
     * Handles a tap in one of two ways: form icons open a web form, and every other icon becomes a
     * search once a location is known. The location comes from GPS, from the stored address or
     * from an address lookup.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Swallows the tap that the long-click flag marks, clearing the flag so the following tap
        // is handled normally.
        if (mIsLongClicked) {
            mIsLongClicked = false;
        } else {
            // The icon is kept in a field because the search may only start later, in
            // onLocationChanged, onAddressQueryFinished or onActivityResult.
            this.lastClickedIcon = (QuickSearchIconAbstract) parent.getAdapter().getItem(position);
            LogWrapper.d(LOG_TAG, "Item at position " + position + " clicked. Title: " + this.lastClickedIcon.getTitle());
            // Form icons need no location; they only record an analytics event and open the form
            // URL.
            if (this.lastClickedIcon.getIconType().compareTo(QuickSearchIconAbstract.IconType.VERTICAL_LEAD_TO_FORM) == 0) {
                GoogleAnalyticsTracking.getInstance().sendGoogleTagEvent("search/" + categoryIconTitle, "element", "lead_catalogue_" + this.lastClickedIcon.getTitle());
                if (getWeakReferenceForActivity().isActivityAccessible()) {
                    // On tablets the form opens as a dialog fragment in the activity's fragment
                    // manager; on handsets it opens as a full web view activity.
                    if (DeviceUtils.useTabletLayout()) {

                        FragmentTransaction transaction = getWeakReferenceForActivity().get().getSupportFragmentManager().beginTransaction();
                        WebViewDialogFragment.newInstance(((LeadToVerticalFormIcon) this.lastClickedIcon).getFormUrl(), this.lastClickedIcon.getTitle()).show(transaction, "VERTICAL_FORM_DIALOG_FRAGMENT_TAG");
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(getWeakReferenceForActivity().get(), WebViewActivity.class);
                        intent.putExtra("WebViewActivity.URL_INTENT_PARAM", ((LeadToVerticalFormIcon) this.lastClickedIcon).getFormUrl());
                        intent.putExtra("WebViewActivity.ACTIVITY_TITLE", this.lastClickedIcon.getTitle());

                        getWeakReferenceForActivity().get().startActivity(intent);
                    }
                }
            } else {
                /**
                 * check if user entered a location. If he did not, the location is requested by gps.
                 */
                if (EnteredUserLocation.getInstance().useCurrentLocation()) {
                    // The dialog is only shown when the activity is usable, but the location
                    // request is made either way.
                    if (getWeakReferenceForActivity().isActivityAccessible()) {
                        loadingAnimation.show();
                    }
                    // Asks for one low-accuracy fix; the result arrives in onLocationChanged,
                    // which uses lastClickedIcon, or in onLocationError.
                    NewLocationHelper.getInstance().requestLocation(getWeakReferenceForActivity(), this, NewLocationHelper.ACCURACY_CRITERIA_LOW, -1L, NewLocationHelper.LOCATION_DATA_DELIVERED_ONCE);
                }
                /**
                 * if the app is not in "use current location" mode
                 */
                else {
                    /**
                     * If user entered a location -> start the quick search with it.
                     */
                    if ((EnteredUserLocation.getInstance().getAddress() != null) && !EnteredUserLocation.getInstance().getForceNewAddressResolveRequest()) {
                        // The stored address is reused directly unless its force flag asks for a
                        // fresh resolve.
                        startSearch(this.lastClickedIcon, EnteredUserLocation.getInstance().getAddress());
                    } else {
                        // Looks the entered text up again; the pending icon is then consumed in
                        // onAddressQueryFinished.
                        resolveAddress();
                    }
                }

                //clear focus after click on tablet
                if (DeviceUtils.useTabletLayout()) {
                    // On tablets this asks the location view to drop input focus after every
                    // non-form tap.
                    Intent intent = new Intent();
                    intent.setAction("de.lanteto.android.ACTION_LOCATION_VIEW_FRAGMENT_CLEAR_FOCUS");
                    LocalBroadcastManager.getInstance(LantetoApplication.getComponent().context().getApplicationContext()).sendBroadcast(intent);
                }
            }
        }
    }

    /**
     * Runs when the user cancels the progress dialog; it stops the location request and forgets
     * the pending tap, so a late fix starts no search.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        LogWrapper.d(LOG_TAG, "Loading animation canceled");
        NewLocationHelper.getInstance().cancelRequest(this);
        this.lastClickedIcon = null;
        // Sends the failed action with a null message and code -1, so the tiles leave their
        // loading state.
        if (mIsGasStationRelated) {
            /**
             * in case this is the gas station quick search -> reset gas stations icons text views
             */
            resetGasStationIcons(null, -1);
        } else if (mIsEventRelated) {
            resetEventIcons(null, -1);
        }
    }

    /**
     * Receives the single fix from the requests made in onItemClick, update and onActivityResult.
     */
    @Override
    public void onLocationChanged(Location location) {
        loadingAnimation.dismiss();
        // A fix requested by update has no pending icon, so only the tile refresh below runs.
        if (this.lastClickedIcon != null) {
            startSearch(this.lastClickedIcon, location);
        }
        // Tiles are refreshed on every fix, including fixes requested for a tap, so they match the
        // searched location.
        if (mIsGasStationRelated) {
            startGasStationIconUpdates(location);
        } else if (mIsEventRelated) {
            startEventIconUpdates(location);
        }
    }

    /**
     * On failure the app leaves GPS mode, so later taps go through the entered address instead.
     */
    @Override
    public void onLocationError(int errorcode) {
        loadingAnimation.dismiss();

        /**
         * Set the app to "use entered location mode"
         */
        EnteredUserLocation.getInstance().setUseCurrentLocation(false);

        // update view
        Intent intent = new Intent();
        // Makes the location view redraw to reflect the switch to entered-location mode.
        intent.setAction("de.lanteto.android.ACTION_LOCATION_VIEW_FRAGMENT_UPDATE_VIEW");
        LocalBroadcastManager.getInstance(LantetoApplication.getComponent().context().getApplicationContext()).sendBroadcast(intent);

        // Clears the tiles' loading state with a null message and code -1.
        if (mIsGasStationRelated) {
            /**
             * in case this is the gas station quick search -> reset gas stations icons text views
             */
            resetGasStationIcons(null, -1);
        } else {
            resetEventIcons(null, -1);
        }

        // The user is only prompted when a tap is waiting; a failure during a tile refresh just
        // resets the tiles.
        if (this.lastClickedIcon != null) {
            if (DeviceUtils.useTabletLayout()) {
                DialogUtils.showShortToast(getWeakReferenceForActivity(), R.string.metasearch_resolve_location_error);
            } else if (getWeakReferenceForActivity().isActivityAccessible()) {
                // Request code 1 matches the check in onActivityResult.
                final int ENTER_LOCATION_REQUEST_CODE = 1;
                Intent intent2 = new Intent(getWeakReferenceForActivity().get(), LocationActivity.class);
                intent2.putExtra("startingDialogMessage", getContext().getString(R.string.metasearch_resolve_location_error));
                // Started through the fragment, so the result returns to this fragment's
                // onActivityResult.
                startActivityForResult(intent2, ENTER_LOCATION_REQUEST_CODE);
            }
        }
    }

    /**
     * Broadcasts the event-tile failure action with the message and code, which are null and -1
     * for a cancel or a location error.
     */
    private void resetEventIcons(final String errorMessage, final int errorCode) {
        Intent intent = new Intent();
        intent.setAction("de.lanteto.android.ACTION_EVENT_TILES_QUERY_FAILED");
        intent.putExtra("de.lanteto.android.EVENT_TILES_QUERY_ERROR_MESSAGE_BUNDLE_KEY", errorMessage);
        intent.putExtra("de.lanteto.android.EVENT_TILES_QUERY_ERROR_CODE_BUNDLE_KEY", errorCode);
        LocalBroadcastManager.getInstance(LantetoApplication.getComponent().context().getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * Wraps a GPS fix into a tile query configuration for all five event types.
     */
    private void startEventIconUpdates(Location location) {
        EventTilesQueryConfiguration config = new EventTilesQueryConfiguration(location, ALL_EVENT_TYPES);
        startEventIconUpdates(config);
    }

    /**
     * Same as the location variant, but for an entered address.
     */
    private void startEventIconUpdates(Address address) {
        EventTilesQueryConfiguration config = new EventTilesQueryConfiguration(address, ALL_EVENT_TYPES);
        startEventIconUpdates(config);
    }

    /**
     * Runs one event tile query at a time and reports its outcome by broadcast.
     */
    private void startEventIconUpdates(EventTilesQueryConfiguration eventTilesQueryConfiguration) {

        // Cancels any query still running, so an older, slower response cannot overwrite newer
        // tiles.
        if (this.mEventTilesQuery != null) {
            this.mEventTilesQuery.cancelQuery();
        }

        LogWrapper.d("QuickSearchFragment", "startEventIconUpdates");

        // The spinner is switched on before the query starts; each callback path that reaches the
        // UI thread turns it off again.
        sendSetSwipeRefreshStateBroadcast(true);

        // The callbacks may run off the main thread, which is why each result is handed over with
        // runOnUiThread.
        this.mEventTilesQuery = new EventTilesQuery(eventTilesQueryConfiguration, new EventTilesQuery.OnEventTilesQueryFinishedListener() {
            @Override
            public void onEventTilesQueryFinished(final ArrayList<EventTileData> result) {
                // Clears the field first, so cancelAllRequests does not cancel a query that has
                // already finished.
                QuickSearchFragment.this.mEventTilesQuery = null;
                // When the activity is no longer usable, the result is dropped and nothing is
                // broadcast.
                if (QuickSearchFragment.this.getWeakReferenceForActivity().isActivityAccessible()) {
                    QuickSearchFragment.this.getWeakReferenceForActivity().get().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent();
                            intent.setAction("de.lanteto.android.ACTION_EVENT_TILES_QUERY_FINISHED");
                            // The list is wrapped in GenericParcelable so it can travel as an
                            // Intent extra.
                            intent.putExtra("de.lanteto.android.EVENT_TILES_QUERY_RESPONSE_BUNDLE_KEY", new GenericParcelable<ArrayList<EventTileData>>(result));
                            LocalBroadcastManager.getInstance(LantetoApplication.getComponent().context().getApplicationContext()).sendBroadcast(intent);

                            sendSetSwipeRefreshStateBroadcast(false);
                        }
                    });
                }
            }

            @Override
            public void onEventTilesQueryError(final String errorMessage, final int errorCode) {
                // Clears the field before the UI work, as in the success path.
                QuickSearchFragment.this.mEventTilesQuery = null;
                /**
                 * reset the event icons
                 */
                if (QuickSearchFragment.this.getWeakReferenceForActivity().isActivityAccessible()) {
                    QuickSearchFragment.this.getWeakReferenceForActivity().get().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Forwards the server's message and code to the tiles through the
                            // failed action.
                            resetEventIcons(errorMessage, errorCode);

                            sendSetSwipeRefreshStateBroadcast(false);
                        }
                    });
                }
            }
        });

        // Started only after the field is assigned, so the callbacks can reset it.
        this.mEventTilesQuery.start();

    }

    /**
     * Wraps a GPS fix into a multi-query configuration for the fuel tiles.
     */
    private void startGasStationIconUpdates(Location location) {
        GasStationsMultiQueryConfiguration conf = new GasStationsMultiQueryConfiguration(location);
        startGasStationIconUpdates(conf);
    }

    /**
     * Same as the location variant, but for an entered address.
     */
    private void startGasStationIconUpdates(Address address) {
        GasStationsMultiQueryConfiguration conf = new GasStationsMultiQueryConfiguration(address);
        startGasStationIconUpdates(conf);
    }

    /**
     * Mirrors the event tile flow: it cancels any previous query, shows the spinner, then
     * broadcasts the fuel-type-to-stations table or the failure on the UI thread.
     */
    private void startGasStationIconUpdates(GasStationsMultiQueryConfiguration gasStationsMultiQueryConfiguration) {
        if (this.mGasStationsMultiQuery != null) {
            this.mGasStationsMultiQuery.cancelQuery();
        }

        sendSetSwipeRefreshStateBroadcast(true);

        this.mGasStationsMultiQuery = new GasStationsMultiQuery(gasStationsMultiQueryConfiguration, new GasStationsMultiQuery.OnGasStationsMultiQueryFinishedListener() {
            @Override
            public void onGasStationsMultiQueryFinished(final Hashtable<FuelType, ArrayList<GasStation>> fuelTypesGasStationsMapping) {
                // Reset first, so later lifecycle cancels skip a finished query.
                QuickSearchFragment.this.mGasStationsMultiQuery = null;
                if (QuickSearchFragment.this.getWeakReferenceForActivity().isActivityAccessible()) {
                    QuickSearchFragment.this.getWeakReferenceForActivity().get().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent();
                            intent.setAction("de.lanteto.android.ACTION_GAS_STATIONS_MULTI_QUERY_FINISHED");
                            // The Hashtable keyed by fuel type is wrapped in GenericParcelable so
                            // it fits into the Intent.
                            intent.putExtra("de.lanteto.android.GAS_STATIONS_MULTI_QUERY_RESPONSE_BUNDLE_KEY", new GenericParcelable<Hashtable<FuelType, ArrayList<GasStation>>>(fuelTypesGasStationsMapping));
                            LocalBroadcastManager.getInstance(LantetoApplication.getComponent().context().getApplicationContext()).sendBroadcast(intent);

                            sendSetSwipeRefreshStateBroadcast(false);
                        }
                    });
                }
            }

            @Override
            public void onGasStationsMultiQueryError(final String errorMessage, final int errorCode) {
                // Cleared before the UI-thread reset, as in the success path.
                QuickSearchFragment.this.mGasStationsMultiQuery = null;
                /**
                 * reset the gas stations icons text views
                 */
                if (QuickSearchFragment.this.getWeakReferenceForActivity().isActivityAccessible()) {
                    QuickSearchFragment.this.getWeakReferenceForActivity().get().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            resetGasStationIcons(errorMessage, errorCode);

                            sendSetSwipeRefreshStateBroadcast(false);
                        }
                    });

                }
            }
        });

        // Started after assignment, so the callbacks can null the field.
        this.mGasStationsMultiQuery.start();
    }

    /**
     * Tells the child view whether to show its refresh spinner: true when a tile query starts,
     * false when it finishes, fails or is cancelled.
     */
    private void sendSetSwipeRefreshStateBroadcast(final boolean refreshing) {
        Intent intent = new Intent();
        intent.setAction("de.lanteto.android.ACTION_QUICK_SEARCH_VIEW_FRAGMENT_SET_REFRESH_STATE");
        intent.putExtra("refreshState", refreshing);
        LocalBroadcastManager.getInstance(LantetoApplication.getComponent().context().getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * Picks the query configuration and result screen from the icon type: fuel search, traffic, an
     * event list or an event fallback, and otherwise a general trade search.
     */
    private void startSearch(QuickSearchIconAbstract abstractQuickSearchIcon, Address address) {
        /*
         * create the search query and start the search result activity
         */
        if (abstractQuickSearchIcon.getIconType() == QuickSearchIconAbstract.IconType.GAS_STATIONS_QUICK_SEARCH) {
            // The icon's trade string is turned into a FuelType for the fuel search.
            GasStationsQueryConfiguration config = new GasStationsQueryConfiguration(FuelType.getFuelTypeForString(abstractQuickSearchIcon.getTrade()), address);
            startSearch(config, GasStationSearchResultActivity.class);
        } else if (abstractQuickSearchIcon.getIconType() == QuickSearchIconAbstract.IconType.TRAFFIC_QUICK_SEARCH) {
            TrafficQueryConfiguration config = new TrafficQueryConfiguration(address);
            startSearch(config, TrafficSearchResultActivity.class);
        } else if (abstractQuickSearchIcon.getIconType() == QuickSearchIconAbstract.IconType.EVENTS_QUICK_SEARCH) {
            final EventQuickSearchIcon eventQuickSearchIcon = (EventQuickSearchIcon) abstractQuickSearchIcon;
            // An event tile with events opens the event list for its type; a tile without events
            // falls back to a general search for the tile's fallback trade.
            if (eventQuickSearchIcon.getEventTileData().hasEvents()) {
                EventsQueryConfiguration config = new EventsQueryConfiguration(eventQuickSearchIcon.getEventTileData().getType(), address);
                startSearch(config, EventListActivity.class);
            } else {
                EventFallbackQueryConfiguration config = new EventFallbackQueryConfiguration(address, eventQuickSearchIcon.getEventTileData().getFallbackTrade());
                startSearch(config, EntrySearchResultActivity.class);
            }
        } else {
            QuickSearchQueryConfiguration config = new QuickSearchQueryConfiguration(address, this.lastClickedIcon.getTrade());
            startSearch(config, EntrySearchResultActivity.class);
        }
    }

    /**
     * The same dispatch as the address variant, but every configuration is built from a GPS fix.
     */
    private void startSearch(QuickSearchIconAbstract abstractQuickSearchIcon, Location location) {
        /*
         * create the search query and start the search result activity
         */
        if (abstractQuickSearchIcon.getIconType() == QuickSearchIconAbstract.IconType.GAS_STATIONS_QUICK_SEARCH) {
            GasStationsQueryConfiguration config = new GasStationsQueryConfiguration(FuelType.getFuelTypeForString(abstractQuickSearchIcon.getTrade()), location);
            startSearch(config, GasStationSearchResultActivity.class);
        } else if (abstractQuickSearchIcon.getIconType() == QuickSearchIconAbstract.IconType.TRAFFIC_QUICK_SEARCH) {
            TrafficQueryConfiguration config = new TrafficQueryConfiguration(location);
            startSearch(config, TrafficSearchResultActivity.class);
        } else if (abstractQuickSearchIcon.getIconType() == QuickSearchIconAbstract.IconType.EVENTS_QUICK_SEARCH) {
            final EventQuickSearchIcon eventQuickSearchIcon = (EventQuickSearchIcon) abstractQuickSearchIcon;
            // The same events-or-fallback choice as in the address variant.
            if (eventQuickSearchIcon.getEventTileData().hasEvents()) {
                EventsQueryConfiguration config = new EventsQueryConfiguration(eventQuickSearchIcon.getEventTileData().getType(), location);
                startSearch(config, EventListActivity.class);
            } else {
                EventFallbackQueryConfiguration config = new EventFallbackQueryConfiguration(location, eventQuickSearchIcon.getEventTileData().getFallbackTrade());
                startSearch(config, EntrySearchResultActivity.class);
            }
        } else {
            QuickSearchQueryConfiguration config = new QuickSearchQueryConfiguration(location, this.lastClickedIcon.getTrade());
            startSearch(config, EntrySearchResultActivity.class);
        }
    }

    /**
     * Shared tail of both dispatchers: it sends the analytics event, launches the result screen
     * and clears the pending tap.
     */
    private void startSearch(SearchQueryConfiguration config, final Class<?> activityClass) {
        if (config instanceof EventsQueryConfiguration) {
            // The cast holds because only the event branches above build an
            // EventsQueryConfiguration, and they only do so for an EventQuickSearchIcon.
            GoogleAnalyticsTracking.getInstance().sendGoogleTagEvent("events", "events", ((EventQuickSearchIcon) this.lastClickedIcon).getEventTileData().getType().convertEventTypeToGoogleAnalyticsString());
        } else {
            // The analytics label is the trade, and a final argument tells whether the
            // configuration is location based.
            GoogleAnalyticsTracking.getInstance().sendGoogleTagEvent("search/" + categoryIconTitle, "search", this.lastClickedIcon.getTrade(), config.isLocationBased());
        }
        if (getWeakReferenceForActivity().isActivityAccessible()) {
            Intent intent = new Intent(getWeakReferenceForActivity().get(), activityClass);
            // The configuration travels as an Intent extra, together with the sort flag, the
            // category title and the tile title.
            intent.putExtra("SearchResultActivityQueryConfiguration", config);
            intent.putExtra("isQuickSearchResultSortable", this.lastClickedIcon.isSortableByRating());
            intent.putExtra("QuickSearchCategory", categoryIconTitle);
            intent.putExtra("QuickSearchTradeLabel", this.lastClickedIcon.getTitle());

            getWeakReferenceForActivity().get().startActivity(intent);
        }
        // Cleared even when no activity was started, so a stale tap can never trigger a later
        // search.
        this.lastClickedIcon = null;
    }

    private void openFavorites() {
        LogWrapper.d("QuickSearchFragment", "openFavorites");
        if (getWeakReferenceForActivity().isActivityAccessible()) {
            Intent intent = new Intent(getWeakReferenceForActivity().get(), FavoritesActivity.class);
            getWeakReferenceForActivity().get().startActivity(intent);
        }
    }

    /**
     * Reloads tile data for tile screens and does nothing for plain category screens. It uses the
     * same three-way choice as a tap: GPS, the stored address or an address lookup.
     */
    private void update() {
        if (this.mIsGasStationRelated || this.mIsEventRelated) {
            /**
             * check if user entered a location. If he did not, the location is requested by gps.
             */
            if (EnteredUserLocation.getInstance().useCurrentLocation()) {
                if (getWeakReferenceForActivity().isActivityAccessible()) {
                    loadingAnimation.show();
                }
                // Without a pending icon, onLocationChanged only refreshes the tiles.
                NewLocationHelper.getInstance().requestLocation(getWeakReferenceForActivity(), this, NewLocationHelper.ACCURACY_CRITERIA_LOW, -1L, NewLocationHelper.LOCATION_DATA_DELIVERED_ONCE);
            }
            /**
             * if the app is not in "use current location" mode
             */
            else {
                /**
                 * If user entered a location -> start the query with it.
                 */
                if (EnteredUserLocation.getInstance().getAddress() != null && !EnteredUserLocation.getInstance().getForceNewAddressResolveRequest()) {
                    // The gas-station flag wins when both flags are set.
                    if (this.mIsGasStationRelated) {
                        startGasStationIconUpdates(EnteredUserLocation.getInstance().getAddress());
                    } else if (mIsEventRelated) {
                        startEventIconUpdates(EnteredUserLocation.getInstance().getAddress());
                    }
                } else {
                    // With no pending icon, resolveAddress returns silently on empty input instead
                    // of prompting.
                    resolveAddress();
                }
            }
        }
    }

    @Override
    public void onDetach() {
        // The callbacks reach the activity, so the pending work is cancelled as soon as the
        // fragment detaches.
        cancelAllRequests();

        super.onDetach();
    }

    @Override
    public void onDestroy() {
        // Cancels again here, since work can be started between detach and destroy by a receiver
        // that is still registered.
        cancelAllRequests();

        // Each unregister checks for null, so receivers that were never registered on plain
        // screens are skipped.
        unregisterOnAddressSelectedBroadcastReceiver();
        unregisterLocationViewFragmentBroadcastReceiver();
        unregisterOnRefreshBroadcastReceiver();

        super.onDestroy();
    }

    /**
     * Drops the pending click, hides the dialog and cancels the location request and the running
     * gas station, event tile and address queries.
     */
    private void cancelAllRequests() {
        // Cleared first, so no callback still in flight can start a search.
        this.lastClickedIcon = null;
        // Also hides the dialog when it is showing for an address lookup, not only for a GPS wait.
        loadingAnimation.dismiss();
        NewLocationHelper.getInstance().cancelRequest(this);
        if (this.mGasStationsMultiQuery != null) {
            this.mGasStationsMultiQuery.cancelQuery();
            this.mGasStationsMultiQuery = null;
        }
        if (this.mEventTilesQuery != null) {
            this.mEventTilesQuery.cancelQuery();
            this.mEventTilesQuery = null;
            // a cancelled query calls neither callback, so the spinner it turned on is stopped here
            sendSetSwipeRefreshStateBroadcast(false);
        }
        if (this.mAddressQuery != null) {
            this.mAddressQuery.cancelQuery();
            this.mAddressQuery = null;
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Marks that a long press happened, so the handler for the next tap can ignore it.
        mIsLongClicked = true;

        Intent intent = new Intent();
        // Asks the location view to redraw.
        intent.setAction("de.lanteto.android.ACTION_LOCATION_VIEW_FRAGMENT_UPDATE_VIEW");
        LocalBroadcastManager.getInstance(LantetoApplication.getComponent().context().getApplicationContext()).sendBroadcast(intent);

        // Final, so the dialog's click listener below can use it.
        final QuickSearchIconAbstract longClickedIcon = (QuickSearchIconAbstract) parent.getAdapter().getItem(position);

        // Event tiles and form icons get no shortcut offer; the flag is still set and the event is
        // still consumed.
        if ((longClickedIcon instanceof EventQuickSearchIcon) // event tiles
                || (longClickedIcon instanceof LeadToVerticalFormIcon)) { // verticals catalogue element
            // we don't create shortcuts for those tiles
        } else {

            LogWrapper.d(LOG_TAG, "Item at position " + position + " long-clicked. Title: " + longClickedIcon.getTitle());

            if (getWeakReferenceForActivity().isActivityAccessible()) {
                // display dialog for request if user wants to create shortcut
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getWeakReferenceForActivity().get());

                // setup dialog
                alertDialogBuilder.setTitle(getString(R.string.shortcut_dialog_title_string));
                // Not cancelable, so the dialog only closes through Yes, which creates the home
                // screen shortcut with the category title, or No; the icon title is formatted into
                // the message.
                alertDialogBuilder.setMessage(String.format(getString(R.string.shortcut_dialog_message), longClickedIcon.getTitle())).setCancelable(false).setPositiveButton(getString(R.string.shortcut_dialog_yes_button_text), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // if this button is clicked, user wants to create a shortcut
                        Utils.createQuickSearchDesktopShortcut(getWeakReferenceForActivity(), longClickedIcon, categoryIconTitle);
                    }
                }).setNegativeButton(getString(R.string.shortcut_dialog_no_button_text), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // simply close the dialog
                        dialog.cancel();
                    }
                });

                // create alert dialog
                AlertDialog alertDialog = alertDialogBuilder.create();

                // show it
                alertDialog.show();
            }

        }

        // Returning true consumes the long press.
        return true;
    }

    /**
     * Broadcasts the fuel-tile failure action; null and -1 are used for a cancel or a location
     * error.
     */
    private void resetGasStationIcons(final String errorMessage, final int errorCode) {
        Intent intent = new Intent();
        intent.setAction("de.lanteto.android.ACTION_GAS_STATIONS_MULTI_QUERY_FAILED");
        intent.putExtra("de.lanteto.android.GAS_STATIONS_MULTI_QUERY_ERROR_MESSAGE_BUNDLE_KEY", errorMessage);
        intent.putExtra("de.lanteto.android.GAS_STATIONS_MULTI_QUERY_ERROR_CODE_BUNDLE_KEY", errorCode);
        LocalBroadcastManager.getInstance(LantetoApplication.getComponent().context().getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * Starts an address lookup from the entered city, street and number. If both city and street
     * are empty, it only prompts the user, and only when a tap is pending: a toast on tablets, the
     * location screen on handsets.
     */
    public void resolveAddress() {
        // go to LocationActivity if city and street are empty
        if (StringUtils.isNullOrEmpty(EnteredUserLocation.getInstance().getCity(), true) && StringUtils.isNullOrEmpty(EnteredUserLocation.getInstance().getStreet(), true)) {
            if (this.lastClickedIcon != null) {
                if (DeviceUtils.useTabletLayout()) {
                    DialogUtils.showShortToast(getWeakReferenceForActivity(), R.string.location_activity_input_incomplete);
                } else if (getWeakReferenceForActivity().isActivityAccessible()) {
                    final int ENTER_LOCATION_REQUEST_CODE = 1;
                    Intent intent2 = new Intent(getWeakReferenceForActivity().get(), LocationActivity.class);
                    intent2.putExtra("startingDialogMessage", getString(R.string.location_activity_input_incomplete));
                    startActivityForResult(intent2, ENTER_LOCATION_REQUEST_CODE);
                }
            }

            // Returns without starting a query when the input is empty.
            return;
        }

        // Only one lookup runs at a time; an earlier one is cancelled.
        if (this.mAddressQuery != null) {
            this.mAddressQuery.cancelQuery();
        }
        if (getWeakReferenceForActivity().isActivityAccessible()) {
            // The dialog is dismissed in either callback, or in cancelAllRequests.
            loadingAnimation.show();
        }

        AddressQueryConfiguration config = new AddressQueryConfiguration(EnteredUserLocation.getInstance().getCity(), EnteredUserLocation.getInstance().getStreet(), EnteredUserLocation.getInstance().getStreetNumber());
        // This fragment is the listener, so the results arrive in onAddressQueryFinished or
        // onAddressQueryError.
        this.mAddressQuery = new AddressQuery(config, this);
        this.mAddressQuery.start();
    }

    /**
     * Also called by the address-selected receiver with a one-element list, so a user-chosen
     * address follows the same path as a unique match.
     */
    @Override
    public void onAddressQueryFinished(final ArrayList<Address> addresses) {
        // When the activity is gone, nothing happens and the dialog stays as it is.
        if (getWeakReferenceForActivity().isActivityAccessible()) {
            getWeakReferenceForActivity().get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingAnimation.dismiss();
                    mAddressQuery = null;

                    // if user has to select address manually
                    if (addresses.size() > 1) {
                        if (DeviceUtils.useTabletLayout()) {
                            // if this is a tablet device, show the address selection as dialog fragment
                            openAddressSelectionDialogFragment(addresses);
                        } else if (getWeakReferenceForActivity().isActivityAccessible()) {
                            // if this is a handset device, show the address selection as own activity
                            Intent intent = new Intent(getWeakReferenceForActivity().get(), AddressSelectionActivity.class);

                            // Passes the candidates and the private action, so the selection
                            // screen broadcasts its choice back to this fragment.
                            intent.putParcelableArrayListExtra("AddressSelectionActivity.INSTANCE_BUNDLE_KEY_ARRAY_LIST_ADDRESSES", addresses);
                            intent.putExtra("AddressSelectionActivity.INTENT_PARAM_ADDRESS_SELECTED_BROADCAST_ACTION", BROADCAST_RECEIVER_ACTION_ADDRESS_SELECTED);

                            getWeakReferenceForActivity().get().startActivity(intent);
                        }
                    }
                    // in case a valid address was found -> directly start query
                    else {
                        /**
                         * start search if entered location was found
                         */
                        EnteredUserLocation.getInstance().setAddress(addresses.get(0));

                        // Makes the location view show the newly stored address.
                        Intent intent = new Intent();
                        intent.setAction("de.lanteto.android.ACTION_LOCATION_VIEW_FRAGMENT_UPDATE_VIEW");
                        LocalBroadcastManager.getInstance(LantetoApplication.getComponent().context().getApplicationContext()).sendBroadcast(intent);

                        // Starts the pending search, if any, with the address just stored.
                        if (lastClickedIcon != null) {
                            startSearch(lastClickedIcon, EnteredUserLocation.getInstance().getAddress());
                        }
                        // Tiles are refreshed on every resolved address, whether or not a tap is
                        // waiting.
                        if (mIsGasStationRelated) {
                            startGasStationIconUpdates(EnteredUserLocation.getInstance().getAddress());
                        } else if (mIsEventRelated) {
                            startEventIconUpdates(EnteredUserLocation.getInstance().getAddress());
                        }
                    }
                }
            });
        }
    }

    /**
     * Hides the dialog, clears the query field and shows the server message in a dialog, all on
     * the UI thread.
     */
    @Override
    public void onAddressQueryError(final String errorMessage, final int errorcode) {
        if (getWeakReferenceForActivity().isActivityAccessible()) {
            getWeakReferenceForActivity().get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingAnimation.dismiss();

                    mAddressQuery = null;

                    DialogUtils.showDialog(getWeakReferenceForActivity(), null, errorMessage);
                }
            });

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Matches the request code used in onLocationError and resolveAddress.
        final int ENTER_LOCATION_REQUEST_CODE = 1;
        // Other codes and a cancelled result are ignored.
        if ((resultCode == Activity.RESULT_OK) && (requestCode == ENTER_LOCATION_REQUEST_CODE)) {
            // update view
            Intent intent = new Intent();
            intent.setAction("de.lanteto.android.ACTION_LOCATION_VIEW_FRAGMENT_UPDATE_VIEW");
            // Lets the location view redraw with whatever the user entered.
            LocalBroadcastManager.getInstance(LantetoApplication.getComponent().context().getApplicationContext()).sendBroadcast(intent);
            // The user may have switched to GPS on the location screen, so the mode is checked
            // again before deciding how to continue.
            if (EnteredUserLocation.getInstance().useCurrentLocation()) {
                if (getWeakReferenceForActivity().isActivityAccessible()) {
                    loadingAnimation.show();
                }
                NewLocationHelper.getInstance().requestLocation(getWeakReferenceForActivity(), this, NewLocationHelper.ACCURACY_CRITERIA_LOW, -1L, NewLocationHelper.LOCATION_DATA_DELIVERED_ONCE);
            } else {
                // In entered-address mode the stored address is used directly for the pending
                // search and the tiles.
                if (this.lastClickedIcon != null) {
                    startSearch(this.lastClickedIcon, EnteredUserLocation.getInstance().getAddress());
                }
                if (this.mIsGasStationRelated) {
                    startGasStationIconUpdates(EnteredUserLocation.getInstance().getAddress());
                } else if (mIsEventRelated) {
                    startEventIconUpdates(EnteredUserLocation.getInstance().getAddress());
                }
            }
        }
    }

    /**
     * Tablet path: the candidates are shown as a dialog in the parent fragment manager, with the
     * private action for the reply.
     */
    private void openAddressSelectionDialogFragment(ArrayList<Address> addresses) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();

        AddressSelectionDialogFragment addressSelectionFragment = AddressSelectionDialogFragment.newInstance(addresses, BROADCAST_RECEIVER_ACTION_ADDRESS_SELECTED);
        addressSelectionFragment.show(ft, "AddressSelectionDialogFragment");
    }

    private void registerOnAddressSelectedBroadcastReceiver() {
        // register on receiver for address selection broadcast
        IntentFilter intentFilterOnAddressSelected = new IntentFilter();
        intentFilterOnAddressSelected.addAction(BROADCAST_RECEIVER_ACTION_ADDRESS_SELECTED);

        mOnAddressSelectedBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Reads the address chosen on the selection screen or dialog.
                Address address = intent.getParcelableExtra("AddressSelectionFragment.INTENT_PARAM_ADDRESS");

                ArrayList<Address> addressList = new ArrayList<Address>();
                addressList.add(address);

                // Wraps the single address in a list, so it goes through the single-match branch
                // of onAddressQueryFinished.
                onAddressQueryFinished(addressList);
            }
        };

        LocalBroadcastManager.getInstance(LantetoApplication.getComponent().context().getApplicationContext()).registerReceiver(mOnAddressSelectedBroadcastReceiver, intentFilterOnAddressSelected);
    }

    private void unregisterOnAddressSelectedBroadcastReceiver() {
        if (mOnAddressSelectedBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(LantetoApplication.getComponent().context().getApplicationContext()).unregisterReceiver(mOnAddressSelectedBroadcastReceiver);
            mOnAddressSelectedBroadcastReceiver = null;
        }
    }

    private void registerLocationViewFragmentBroadcastReceiver() {
        // register receiver for location view fragment broadcasts
        IntentFilter intentFilterOnAddressSelected = new IntentFilter();
        intentFilterOnAddressSelected.addAction("de.lanteto.android.ACTION_LOCATION_VIEW_FRAGMENT_EDITING_STARTED");
        intentFilterOnAddressSelected.addAction("de.lanteto.android.ACTION_LOCATION_VIEW_FRAGMENT_LOCATION_CHANGED");

        mLocationViewFragmentBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // An edit of the location cancels all running work, so stale results cannot
                // overwrite the tiles.
                if (intent.getAction().equals("de.lanteto.android.ACTION_LOCATION_VIEW_FRAGMENT_EDITING_STARTED")) {
                    cancelAllRequests();
                } else {
                    // On a location change the tiles are only reloaded when no tap is pending.
                    if (QuickSearchFragment.this.lastClickedIcon == null) {
                        update();
                    }
                }
            }
        };

        LocalBroadcastManager.getInstance(LantetoApplication.getComponent().context().getApplicationContext()).registerReceiver(mLocationViewFragmentBroadcastReceiver, intentFilterOnAddressSelected);
    }

    private void unregisterLocationViewFragmentBroadcastReceiver() {
        if (mLocationViewFragmentBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(LantetoApplication.getComponent().context().getApplicationContext()).unregisterReceiver(mLocationViewFragmentBroadcastReceiver);
            mLocationViewFragmentBroadcastReceiver = null;
        }
    }

    private void registerOnRefreshBroadcastReceiver() {
        // register receiver for swipe-to-refresh broadcast
        IntentFilter intentFilterClearTaskWidget = new IntentFilter();
        intentFilterClearTaskWidget.addAction("de.lanteto.android.ACTION_QUICK_SEARCH_VIEW_FRAGMENT_SWIPED_FOR_REFRESH");

        mOnRefreshBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A swipe-to-refresh runs the same reload as the first load in onActivityCreated.
                update();
            }
        };

        LocalBroadcastManager.getInstance(LantetoApplication.getComponent().context().getApplicationContext()).registerReceiver(mOnRefreshBroadcastReceiver, intentFilterClearTaskWidget);
    }

    private void unregisterOnRefreshBroadcastReceiver() {
        // Skips unregistering on screens where this receiver was never registered.
        if (mOnRefreshBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(LantetoApplication.getComponent().context().getApplicationContext()).unregisterReceiver(mOnRefreshBroadcastReceiver);
        }
    }

}
