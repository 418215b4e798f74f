package de.lanteto.android.app.fragments.map;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.BaseFragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;

import de.lanteto.android.R;
import de.lanteto.android.app.LantetoApplication;
import de.lanteto.android.app.fragments.map.viewmodel.MapFragmentViewModel;
import de.lanteto.android.location.NewLocationHelper;
import de.lanteto.android.searchresult.DistanceSeekBarManager;
import de.lanteto.android.utils.DeviceUtils;
import de.lanteto.android.utils.LogWrapper;
import de.lanteto.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

/****************************************************************************************/
public abstract class MapFragment extends BaseFragment
    implements GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMarkerClickListener, GoogleMap.OnMapClickListener,
    NewLocationHelper.OnLocationChangeListener, OnMapReadyCallback, DistanceSeekBarManager.OnDistanceChangedListener {
    /**
     * Used as the tag for debug logging.
     */
    private static final String LOG_TAG = MapFragment.class.getSimpleName();

    /**
     * Broadcast action and parameter keys for marker and info window selection inside map
     */
    public static final String MAP_FRAGMENT_INFO_WINDOW_CLICKED = "de.lanteto.android.MAP_FRAGMENT_INFO_WINDOW_CLICKED";
    public static final String MAP_FRAGMENT_BROADCAST_ITEM_INTENT_PARAM =
        "MAP_FRAGMENT_BROADCAST_ITEM_INTENT_PARAM";
    public static final String MAP_FRAGMENT_MARKER_SELECTED = "de.lanteto.android.MAP_FRAGMENT_MARKER_SELECTED";
    public static final String MAP_FRAGMENT_MARKER_DESELECTED = "de.lanteto.android.MAP_FRAGMENT_MARKER_DESELECTED";
    protected static final String MAP_FRAGMENT_IS_LOCATION_BASED_INTENT_PARAM =
        "mapFragmentItemIsLocationBased";
    public static final String RADIUS_SEARCH_CENTER_LONG_LAT_BUNDLE_KEY = "RADIUS_SEARCH_CENTER_LONG_LAT_BUNDLE_KEY";

    // Frequent, high accuracy location updates.
    @SuppressWarnings("deprecation")
    private static final LocationRequest REQUEST = LocationRequest.create().setInterval(5000).setFastestInterval
        (16).setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

    protected MapView resultMapView;
    protected GoogleMap mResultMap = null;
    private Button mMoreResultButton;
    private FloatingActionButton mSwitchToListButton;
    private View mProgressView;

    /**
     * markerList keeps the order in which markers were added. The two Hashtables map in both
     * directions between a marker and its item, and neither accepts null keys.
     */
    protected final ArrayList<Marker> markerList = new ArrayList<Marker>();
    private final Hashtable<Marker, MapFragmentItemInterface> entryLookupTable = new Hashtable<>();
    protected final Hashtable<MapFragmentItemInterface, Marker> markerLookupTable = new Hashtable<>();

    // center for search radius circle
    protected LatLng mSearchRadiusCenterLatLng;
    // search radius circle shown inside map
    protected Circle mSearchRadiusCircle;
    // currently selected marker inside the map
    protected Marker mSelectedMarker;
    protected boolean mResultIsLocationBased = false;
    // Holds the user's latitude and longitude coordinates from the last location update received.
    private LatLng mLatLng;
    /**
     * This stays true while every marker on the map is a recommendation. Zooming and the derived
     * circle then take recommendations into account.
     */
    private boolean mRecommendedEntriesOnly = true;
    private static final int MAX_POI_COUNT = -1;

    private Polygon mCurrentPolygon;

    private List<LatLng> mBoundsOfGermanyAsCoords = Collections.unmodifiableList(new ArrayList<LatLng>() {{
        // Bounding box of germany (nord, west, south, east)
        add(new LatLng(55.107801, 8.389723));
        add(new LatLng(51.054927, 5.825830));
        add(new LatLng(47.202267, 10.194960));
        add(new LatLng(51.268743, 15.160105));
    }});

    protected MapFragmentViewModel mMapFragmentViewModel;

    protected abstract Class<? extends MapFragmentViewModel> getMapFragmentViewModelClass();

    protected DistanceSeekBarManager mDistanceSeekBarManager;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view model is scoped to the activity, so it outlives a configuration change of this
        // fragment. It also carries the MapView state saved in onSaveInstanceState.
        mMapFragmentViewModel = ViewModelProviders.of(getActivity()).get(getMapFragmentViewModelClass());
        initObservers();
        Bundle arguments = getArguments();
        if (arguments != null) {
            mResultIsLocationBased = arguments.getBoolean(MAP_FRAGMENT_IS_LOCATION_BASED_INTENT_PARAM, false);
            mSearchRadiusCenterLatLng = arguments.getParcelable(RADIUS_SEARCH_CENTER_LONG_LAT_BUNDLE_KEY);
        }
    }

    private void initObservers() {
        // The fragment is the lifecycle owner, so values arrive only while it is started, and by
        // then onCreateView has set the views. Only a true value triggers work, and the Boolean is
        // unboxed, so the LiveData must not hold null.
        mMapFragmentViewModel.getContentChanged().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean contentChanged) {
                if (contentChanged) {
                    updateMap();
                }
            }
        });

        mMapFragmentViewModel.getQueryStarted().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean queryStarted) {
                if (queryStarted) {
                    showLoadingAnimation(true);
                }
            }
        });

        mMapFragmentViewModel.getQueryFinished().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean queryFinished) {
                if (queryFinished) {
                    showLoadingAnimation(false);
                }
            }
        });
    }

    protected void setDistanceSeekBarManager(DistanceSeekBarManager distanceSeekBarManager) {
        mDistanceSeekBarManager = distanceSeekBarManager;
    }

    protected boolean getHasDistanceSeekBar() {
        return mDistanceSeekBarManager != null;
    }

    /**
     * Inflates the fragment specific result layout containing the map view, the button to switch
     * to the list and, on phones, the button to load more results.
     * <p/>
     * See also {@link #onCreate(Bundle)}.
     *
     * @param inflater           The LayoutInflater object that can be used to inflate any views in the fragment,
     * @param container          If non-null, this is the parent view that the fragment's UI should be attached to. The fragment
     *                           should not add the view itself, but this can be used to generate the LayoutParams of the view.
     * @param savedInstanceState If non-null, this fragment is being re-constructed from a previous saved state as given here.
     * @return Returns the view of the fragment.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.search_result_map_fragment_layout, null);

        // This must run before BitmapDescriptorFactory and CameraUpdateFactory are used, which can
        // happen before the map itself is ready.
        if (getWeakReferenceForActivity().isActivityAccessible()) {
            MapsInitializer.initialize(getWeakReferenceForActivity().get());
        }

        mSwitchToListButton = (FloatingActionButton) v.findViewById(R.id.search_result_map_fragment_floating_map_button);


        resultMapView = (MapView) v.findViewById(R.id.search_result_map_fragment_layout_mapview);

        // restore the map view state kept in the view model, if any
        if (mMapFragmentViewModel.getMapViewBundle() != null) {
            resultMapView.onCreate(mMapFragmentViewModel.getMapViewBundle());
        } else {
            resultMapView.onCreate(null);
        }

        resultMapView.getMapAsync(this);


        // The load-more button exists only in the phone layout. On tablets the field stays null,
        // and updateMap checks for that.
        if (!DeviceUtils.useTabletLayout()) {
            mMoreResultButton = (Button) v.findViewById(R.id.moreResultMapButton);
            mMoreResultButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mMapFragmentViewModel.fetchMoreResults();
                    showLoadingAnimation(true);
                }
            });
        }


        mProgressView = v.findViewById(R.id.progress_dialog_view_layout_main_view);


        return v;
    }

    protected void showLoadingAnimation(boolean isVisible) {
        if (isVisible) {
            mProgressView.setVisibility(View.VISIBLE);
        } else {
            mProgressView.setVisibility(View.GONE);
        }
    }

    protected FloatingActionButton getSwitchToListButton() {
        return mSwitchToListButton;
    }

    /**
     * Enables the options menu when the phone layout is used.
     *
     * @param savedInstanceState The current instance status to be restored if available.
     */
    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (!DeviceUtils.useTabletLayout()) {
            setHasOptionsMenu(true);
        }
    }

    /**
     * @param location The updated location.
     */
    @Override
    public void onLocationChanged(final Location location) {
        // This is the user position kept for centerMapAndSetZoom, which includes it when
        // zoomToPositionsIfPossible is true.
        mLatLng = new LatLng(location.getLatitude(), location.getLongitude());
    }

    /**
     * @param errorcode The error code.
     */
    @Override
    public void onLocationError(final int errorcode) {

    }

    /**
     * Calls the super {@link BaseFragment#onResume()} implementation, requests the user location
     * for location based results and resumes the map view.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Only location-based results need the user position. It arrives through onLocationChanged
        // and feeds the zoom rect.
        if (mResultIsLocationBased) {
            NewLocationHelper.getInstance().requestLocation(getWeakReferenceForActivity(), this,
                NewLocationHelper.ACCURACY_CRITERIA_LOW, -1L, NewLocationHelper.LOCATION_DATA_DELIVERED_ONCE);
        }

        // The MapView must receive the fragment's lifecycle calls so it can start and stop its
        // rendering. The same holds for onPause, onDestroy, onLowMemory and onSaveInstanceState.
        resultMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        resultMapView.onPause();
    }

    @Override
    public void onDestroyView() {
        resultMapView.onDestroy();
        super.onDestroyView();
    }

    /**
     * Removes the content observers and calls
     * {@code super.onDestroy()}.
     */
    @Override
    public void onDestroy() {
        mMapFragmentViewModel.getContentChanged().removeObservers(this);
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        resultMapView.onLowMemory();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Bundle viewBundle = new Bundle();
        resultMapView.onSaveInstanceState(viewBundle);
        // The MapView state goes into the view model instead of outState, so onCreateView can hand
        // it back to resultMapView.onCreate.
        mMapFragmentViewModel.setMapViewBundle(viewBundle);
    }

    /**
     * This hook is called whenever an item in your options menu is selected. The default
     * implementation simply returns false to have the normal processing happen (calling the item's
     * Runnable or sending a message to its Handler as appropriate). You can use this method for any
     * items for which you would like to do processing without those other facilities.
     *
     * @param item The menu item that was selected.
     * @return boolean Return false to allow normal menu processing to proceed, true to consume it here.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        super.onOptionsItemSelected(item);
        boolean returnValue = true;

        if (item.getItemId() == R.id.map_fragment_action_center_map) {
            // The center action includes the user position and animates the camera.
            adjustCameraPositionAndZoomAndSearchRadiusCircle(true, true);
        } else {
            returnValue = false;
        }

        return returnValue;
    }

    /**
     * Invoked when the page title and/or snippet from a marker's window was selected by the user.
     * <p/>
     * This implementation broadcasts an intent making use of the constant value {@link #MAP_FRAGMENT_INFO_WINDOW_CLICKED}
     *
     * @param marker The marker for which the info window was selected.
     */
    @Override
    public void onInfoWindowClick(final Marker marker) {
        if (mMapFragmentViewModel.getShowInfoWindowArrow()) {
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(MAP_FRAGMENT_INFO_WINDOW_CLICKED);
            broadcastIntent.putExtra(MAP_FRAGMENT_BROADCAST_ITEM_INTENT_PARAM,
                entryLookupTable.get(marker));
            // The extra is the item found for the marker, and it is null for a marker without a
            // lookup entry.
            LocalBroadcastManager.getInstance(LantetoApplication.getComponent().context().getApplicationContext()).sendBroadcast(broadcastIntent);
        }
    }

    /**
     * Resets all markers.
     */
    private void clearMapData() {
        // GoogleMap.clear() removes every marker, circle and polygon from the map. The lookup
        // tables must be emptied along with it so they do not point at markers that are gone.
        if (mResultMap != null) {
            // Remove all marker inside the map
            mResultMap.clear();
        }
        markerList.clear();
        entryLookupTable.clear();
        markerLookupTable.clear();

        // addItemsToMap can only switch this flag to false. It has to start at true for every new
        // result set.
        mRecommendedEntriesOnly = true;
    }

    /**
     * Markers are hidden, not removed, so the lookup tables and the selection stay valid.
     */
    protected void setMapMarkerVisibility(boolean visible) {
        int size = markerList.size();
        for (int index = 0; index < size; index++) {
            markerList.get(index).setVisible(visible);
        }
    }

    private void addItemToMap(MapFragmentItemInterface item, boolean animateZoom) {
        // Whatever was shown before is replaced by this single item.
        clearMapData();
        ArrayList<MapFragmentItemInterface> searchResultItemList = new ArrayList<>();
        searchResultItemList.add(item);
        addItemsToMap(searchResultItemList, animateZoom);
    }

    /**
     * Clears the map and shows all markers of the current search result.
     */
    protected void updateMap() {
        clearMapData();

        if (mMapFragmentViewModel != null) {
            addItemsToMap(mMapFragmentViewModel.getItems(), false);
        }

        if (mMoreResultButton != null) {
            if (mMapFragmentViewModel.hasMoreResults()) {
                mMoreResultButton.setVisibility(View.VISIBLE);
            } else {
                mMoreResultButton.setVisibility(View.GONE);
            }
        }
    }

    private void addItemsToMap(ArrayList<? extends MapFragmentItemInterface> searchResultItems, boolean animateZoom) {
        LogWrapper.d(LOG_TAG, "addItemsToMap: mResultMap = " + mResultMap);
        // A null list or a map that is not ready yet makes this a no-op.
        if (searchResultItems != null && mResultMap != null) {
            int numSearchResultItems = searchResultItems.size();

            int markerCount = 0;

            for (int index = 0; index < numSearchResultItems; index++) {
                MapFragmentItemInterface searchResultItem = searchResultItems.get(index);

                // Null items, items that are not showable and items that already have a marker are
                // skipped. Each item therefore maps to exactly one marker, and the two lookup
                // tables stay inverse to each other.
                if (searchResultItem != null && searchResultItem.isShowableInMap()
                    && !markerLookupTable.containsKey((searchResultItem))) {
                    LatLng latLng = new LatLng(searchResultItem.getLatitude(), searchResultItem.getLongitude());


                    // register entry for marker lookup
                    MarkerOptions markerOptions = new MarkerOptions();
                    markerOptions.position(latLng);
                    Marker marker = mResultMap.addMarker(markerOptions);
                    marker.setTitle(searchResultItem.getMapInfoWindowName());
                    markerList.add(marker);


                    entryLookupTable.put(marker, searchResultItem);

                    LogWrapper.d(LOG_TAG, "markerLookupTable: marker = " + marker + " item = " + searchResultItem);
                    markerLookupTable.put(searchResultItem, marker);

                    // set marker's default icon
                    updateMarkerIcon(marker, false);

                    if(!searchResultItem.isRecommendation()) {
                        // this results contains at least one non Recommendation item, so treat it as non recommendation result
                        mRecommendedEntriesOnly = false;
                    }
                    markerCount++;
                }
            }

            // The selection and the camera are only touched when this call added a marker. An
            // empty or fully skipped list leaves the current view alone.
            if (markerCount > 0) {

                LogWrapper.d(LOG_TAG, "SelectedMapFragmentItem = " + mMapFragmentViewModel.getSelectedItem());
                if (mMapFragmentViewModel.getSelectedItem() != null) {
                    // The selected item survives a redraw because it lives in the view model. Its
                    // new marker is looked up again here.
                    mSelectedMarker = markerLookupTable.get(mMapFragmentViewModel.getSelectedItem());
                    if (mSelectedMarker != null) {
                        LogWrapper.d(LOG_TAG, "mSelectedMarker.showInfoWindow();");
                        updateMarkerIcon(mSelectedMarker, true);

                        mSelectedMarker.showInfoWindow();
                    }
                }

                // The user position is included in the framing, but the animation follows the
                // caller.
                adjustCameraPositionAndZoomAndSearchRadiusCircle(true, animateZoom);
            }
        }
    }

    /**
     * The given item will be removed from the map
     *
     * @param item given item
     */
    public void removeItem(MapFragmentItemInterface item) {
        // The marker is dropped from both lookup tables and from the map.
        if (item != null) {
            Marker marker = markerLookupTable.get(item);
            if (marker != null) {
                markerLookupTable.remove(item);
                entryLookupTable.remove(marker);
                markerList.remove(marker);
                marker.remove();
            }
        }
    }

    /**
     * Calling this method will select the marker corresponding to the given
     * MapFragmentItemInterface instance, show this marker's info box and move
     * the camera to it.
     *
     * @param item           a MapFragmentItemInterface instance currently shown in the map that should be selected.
     * @param informListener if true, {@link #onMarkerClick(com.google.android.gms.maps.model.Marker)} is called,
     *                       which broadcasts the selection; otherwise the marker is only selected.
     */
    public void selectMarkerForEntry(final MapFragmentItemInterface item, final boolean informListener) {
        LogWrapper.d(LOG_TAG, "selectMarkerForEntry(): " + item);
        if (item != null) {
            Marker marker = markerLookupTable.get(item);
            // The item has no marker on the map. The old selection is cleared so the map and the
            // list do not show different selections.
            if (marker == null) {
                // could be, that we browser TabPageFragmentItemInterface item, which isn't displayed in the map at all
                // in that case, we just update the old marker's icon to be displayed as "not selected", to avoid having selected markers in map without selected TabPageFragmentItemInterface list items.
                if (mSelectedMarker != null) {
                    updateMarkerIcon(mSelectedMarker, false);
                    mSelectedMarker = null;
                    mMapFragmentViewModel.setSelectedItem(null);
                }
            } else {


                if (informListener) {
                    // onMarkerClick swaps the icons and broadcasts MAP_FRAGMENT_MARKER_SELECTED.
                    onMarkerClick(marker);
                } else {
                    // This selects without a broadcast. The old icon is reset before the reference
                    // is replaced.
                    if (mSelectedMarker != null) {
                        updateMarkerIcon(mSelectedMarker, false);
                    }
                    mSelectedMarker = marker;

                    mMapFragmentViewModel.setSelectedItem(item);
                    updateMarkerIcon(mSelectedMarker, true);
                }
                marker.showInfoWindow();

                mResultMap.animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
            }
        }
    }

    /**
     * Sets the map so that Germany is mostly visible for the user.
     */
    private void setMapToGermany() {

        LatLngBounds.Builder bounds = new LatLngBounds.Builder();
        for (int index = 0; index < mBoundsOfGermanyAsCoords.size(); index++) {
            bounds.include(mBoundsOfGermanyAsCoords.get(index));
        }
        // This uses the display size rather than the view size, because it runs from onMapReady
        // when the MapView may not be measured yet.
        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds.build(),
            DeviceUtils.getDisplayWidth(), DeviceUtils.getDisplayHeight(),
            getResources().getDimensionPixelSize(R.dimen.map_viewport_paddings));
        if (cu != null) {
            mResultMap.moveCamera(cu);
        }
    }

    /**
     * Centers and zooms the map and draws the search polygon or search radius circle. If the map
     * view has not been measured yet, this is done once it has been laid out.
     *
     * @param zoomToPositionsIfPossible   If true, the current user location, if known, is included in the
     *                                    zoomed area together with the markers.
     * @param alsoAnimateZoomOnPositions, if false, a moveCamera is performed instead of an animated zoom.
     */
    public void adjustCameraPositionAndZoomAndSearchRadiusCircle(final boolean zoomToPositionsIfPossible, final boolean
        alsoAnimateZoomOnPositions) {

        // newLatLngBounds with the view size needs real dimensions. Until the MapView has been
        // laid out, the work is put off to the first global layout that reports a non-zero size.
        if (resultMapView.getWidth() > 0 && resultMapView.getHeight() > 0) {
            centerMapAndSetZoom(resultMapView.getWidth(), resultMapView.getHeight(), zoomToPositionsIfPossible,
                alsoAnimateZoomOnPositions);
            // A polygon from the view model wins over a circle. The real radius circle is drawn
            // only when a distance bar is attached. Otherwise the circle is derived from the
            // markers.
            if (mMapFragmentViewModel instanceof PolygoneSearchMapInterface && ((PolygoneSearchMapInterface) mMapFragmentViewModel).getPolygone() != null) {
                drawPolygon(((PolygoneSearchMapInterface) mMapFragmentViewModel).getPolygone());
            } else if (getHasDistanceSeekBar()) {
                // The seek bar value is in kilometres, and the circle needs metres.
                setSearchRadiusCircle((int) (mDistanceSeekBarManager.getMaxDistance() * 1000));
            } else {
                setFakeSearchRadiusCircle();
            }
        } else {
            // Drawn map is not measured yet, so register for post layout action as soon as this
            // becomes the case:
            resultMapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener stays registered through layout passes with zero size. It
                    // removes itself only after it has adjusted the camera once.
                    if (resultMapView.getWidth() > 0 && resultMapView.getHeight() > 0) {
                        centerMapAndSetZoom(resultMapView.getWidth(), resultMapView.getHeight(), zoomToPositionsIfPossible,
                            alsoAnimateZoomOnPositions);
                        if (mMapFragmentViewModel instanceof PolygoneSearchMapInterface && ((PolygoneSearchMapInterface) mMapFragmentViewModel).getPolygone() != null) {
                            drawPolygon(((PolygoneSearchMapInterface) mMapFragmentViewModel).getPolygone());
                        } else if (getHasDistanceSeekBar()) {
                            setSearchRadiusCircle((int) (mDistanceSeekBarManager.getMaxDistance() * 1000));
                        } else {
                            setFakeSearchRadiusCircle();
                        }
                        // Before Jelly Bean, only the older removeGlobalOnLayoutListener name
                        // exists.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            resultMapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        } else {
                            resultMapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }
                }
            });
        }
    }

    protected void drawPolygon(List<LatLng> latLng) {
        // Only one search polygon is shown at a time, so any previous one is removed first.
        removePolygon();

        PolygonOptions polygonOptions = new PolygonOptions();

        polygonOptions.addAll(latLng);
        polygonOptions.strokeColor(ContextCompat.getColor(getContext(), R.color.brand_color));
        polygonOptions.strokeWidth(getContext().getResources().getDimensionPixelSize(R.dimen.result_map_polygone_stroke_width));
        polygonOptions.fillColor(ContextCompat.getColor(getContext(), R.color.mapPolygoneFillColor));


        mCurrentPolygon = mResultMap.addPolygon(polygonOptions);
    }

    protected void removePolygon() {
        if (mCurrentPolygon != null) {
            mCurrentPolygon.remove();
        }
    }

    /**
     * This redraws a shape from the properties of the old one. A polygon takes priority over a
     * circle, and a circle keeps only its centre, radius and stroke colour.
     */
    protected void restorePolygoneOrRadiusCirleIfAny() {
        if (mCurrentPolygon != null) {
            drawPolygon(mCurrentPolygon.getPoints());
        } else if (mSearchRadiusCircle != null) {
            mSearchRadiusCircle = mResultMap.addCircle(new CircleOptions()
                .center(mSearchRadiusCircle.getCenter())
                .radius(mSearchRadiusCircle.getRadius())
                .strokeColor(mSearchRadiusCircle.getStrokeColor()));
        }
    }

    /**
     * Only call this method AFTER the map has been drawn initially and a reasonable size assigned to it really
     * is assigned to it!
     *
     * @param widthMap                    Figuratively, the width map view.
     * @param heightMap                   Figuratively, the height map view.
     * @param zoomToPositionsIfPossible   If true, the current user location, if known, is included in the
     *                                    zoomed area together with the markers.
     * @param alsoAnimateZoomOnPositions, if false, a moveCamera is performed instead of an animated zoom.
     */
    protected void centerMapAndSetZoom(final int widthMap, final int heightMap, final boolean
        zoomToPositionsIfPossible, final boolean alsoAnimateZoomOnPositions) {
        centerMapAndSetZoom(widthMap, heightMap, zoomToPositionsIfPossible, alsoAnimateZoomOnPositions, null);
    }

    /**
     * Only call this method AFTER the map has been drawn initially and a reasonable size assigned to it really
     * is assigned to it!
     *
     * @param widthMap                    Figuratively, the width map view.
     * @param heightMap                   Figuratively, the height map view.
     * @param zoomToPositionsIfPossible   If true, the current user location, if known, is included in the
     *                                    zoomed area together with the markers.
     * @param alsoAnimateZoomOnPositions, if false, a moveCamera is performed instead of an animated zoom.
     * @param cancelableCallback          optionally set a callback invoked when the camera movement has finished
     */
    protected void centerMapAndSetZoom(final int widthMap, final int heightMap, final boolean
        zoomToPositionsIfPossible, final boolean alsoAnimateZoomOnPositions,
                                       final GoogleMap.CancelableCallback cancelableCallback) {
        if (mResultMap != null) {
            LogWrapper.d(LOG_TAG, "centerMap: num items = " + markerList.size());
            CameraUpdate cu;
            LatLngBounds.Builder bounds = null;

            // A search radius takes priority over everything else. The camera frames the radius
            // box, and markers and the user position are ignored. Without a radius, the markers
            // decide the framing.
            if (getHasDistanceSeekBar() && mSearchRadiusCenterLatLng != null) {
                LatLng mapRadiusPoint = new LatLng(mSearchRadiusCenterLatLng.latitude,
                    mSearchRadiusCenterLatLng.longitude);
                //Calculate bounds on base of search radius.
                bounds = calculateBoundsBasedOnSearchRadius(mapRadiusPoint, (int) (mDistanceSeekBarManager.getMaxDistance() * 1000));
            } else if (markerList.size() > 0) {
                bounds = new LatLngBounds.Builder();

                int numMarkersAdded = 0;
                for (Marker marker : markerList) {
                    // If NOT we have a result where only recommendations are contained or we force to include recommendations in rect anyway,
                    // ONLY add the non Recommendation marker to the rect!
                    if (mMapFragmentViewModel.forceRecommendationEntriesToBeIncludedInZomRect() || mRecommendedEntriesOnly
                        || (entryLookupTable.containsKey(marker) && !entryLookupTable.get(marker).isRecommendation())) {
                        bounds.include(marker.getPosition());
                        numMarkersAdded++;
                    }
                }

                // also the current position can be appended to the bounds, if that's requested
                if (zoomToPositionsIfPossible && mLatLng != null) {
                    bounds.include(mLatLng);
                    numMarkersAdded++;
                }

                // LatLngBounds.Builder.build() throws if no point was included. A null builder
                // makes the method leave the camera where it is.
                if (numMarkersAdded == 0) {
                    // bounds must be set to null if no markers were actually added!
                    bounds = null;
                }
            }

            if (bounds != null) {
                int padding;

                if (getHasDistanceSeekBar()) {
                    // The padding is a share of the smaller map side, using integer arithmetic. On
                    // a 1080 x 1920 view, 5 % gives min(54, 96) = 54 px with a distance bar, and
                    // 20 % gives min(216, 384) = 216 px without one.
                    padding = Math.min(widthMap * 5 / 100, heightMap * 5 / 100);
                } else {
                    padding = Math.min(widthMap * 20 / 100, heightMap * 20 / 100);
                }

                // This keeps the padding from going negative if a negative size is passed in.
                if (padding < 0) {
                    padding = 0;
                }
                cu = CameraUpdateFactory.newLatLngBounds(bounds.build(), widthMap, heightMap, padding);

                if (alsoAnimateZoomOnPositions) {
                    mResultMap.animateCamera(cu, new GoogleMap.CancelableCallback() {
                        @Override
                        public void onFinish() {
                            // Fitting bounds around one marker, or around markers that lie close
                            // together, zooms in very far. After the animation ends, the zoom is
                            // capped at 17, and the caller's callback is handed to that second
                            // animation.
                            float zoom = mResultMap.getCameraPosition().zoom;
                            if (zoom > 17) {
                                CameraUpdate zoomCamera = CameraUpdateFactory.zoomTo(17);
                                mResultMap.animateCamera(zoomCamera, cancelableCallback);
                            } else {
                                if (cancelableCallback != null) {
                                    cancelableCallback.onFinish();
                                }
                            }
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                } else {
                    mResultMap.moveCamera(cu);

                    // Same zoom cap of 17 as in the animated branch, applied right away because
                    // moveCamera completes at once.
                    if (mResultMap.getCameraPosition().zoom > 17) {
                        CameraUpdate zoomCamera = CameraUpdateFactory.zoomTo(17);
                        mResultMap.moveCamera(zoomCamera);
                    }

                    if (cancelableCallback != null) {
                        cancelableCallback.onFinish();
                    }
                }
            }
        }
    }


    private void setFakeSearchRadiusCircle() {
        // cancel potentially shown old search radius circles inside map:
        removeSearchRadiusCircle(true);

        if (mSearchRadiusCenterLatLng != null) {
            // The circle radius becomes the distance from the search centre to the farthest marker
            // that counts, using the same recommendation filter as the zoom rect. With markers at
            // 300 m and 1200 m, the radius is 1200 m.
            float searchRadiusInMeters = 0;
            Location searchOriginLocation = new Location("");
            searchOriginLocation.setLatitude(mSearchRadiusCenterLatLng.latitude);
            searchOriginLocation.setLongitude(mSearchRadiusCenterLatLng.longitude);

            int numMarkers = markerList.size();
            for (int index = 0; index < numMarkers; index++) {
                Marker marker = markerList.get(index);

                if (mRecommendedEntriesOnly || (entryLookupTable.containsKey(marker)
                    && !entryLookupTable.get(marker).isRecommendation())) {
                    Location markerLoc = new Location("");
                    markerLoc.setLatitude(marker.getPosition().latitude);
                    markerLoc.setLongitude(marker.getPosition().longitude);
                    float distanceToSearchCenter = searchOriginLocation.distanceTo(markerLoc);
                    if (distanceToSearchCenter > searchRadiusInMeters) {
                        searchRadiusInMeters = distanceToSearchCenter;
                    }
                }
            }

            // A radius of 0 means no marker counted, or all of them sit on the centre. In that
            // case no circle is drawn.
            if (mSearchRadiusCenterLatLng != null && searchRadiusInMeters > 0) {
                // add the circle as an overlay with a radius in meters:
                mSearchRadiusCircle = mResultMap.addCircle(new CircleOptions()
                    .center(mSearchRadiusCenterLatLng)
                    .radius(searchRadiusInMeters)
                    .strokeColor(ContextCompat.getColor(getContext(), R.color.map_search_radius_stroke_color)));
            }
        }
    }

    protected void setSearchRadiusCircle(int searchRadiusInMeters) {
        // cancel potentially shown old search radius circles inside map:
        removeSearchRadiusCircle(true);

        if (mSearchRadiusCenterLatLng != null && mResultMap != null) {
            // add the circle as an overlay with a radius in meters:
            mSearchRadiusCircle = mResultMap.addCircle(new CircleOptions()
                .center(mSearchRadiusCenterLatLng)
                .radius(searchRadiusInMeters)
                .strokeColor(ContextCompat.getColor(LantetoApplication.getComponent().context().getApplicationContext(), R.color.map_search_radius_stroke_color)));
        }
    }

    /**
     * Remove the search radius circle in the map. Select whether the reference to the circle
     * should be dropped as well. This is needed, as either a fake or a real search radius circle
     * can be displayed in the map.
     *
     * @param deleteCircle if true, the reference to the circle is dropped as well, otherwise it is kept.
     */
    protected void removeSearchRadiusCircle(boolean deleteCircle) {
        // Passing false removes the circle from the map but keeps the reference, so
        // restorePolygoneOrRadiusCirleIfAny can draw it again later.
        if (mSearchRadiusCircle != null) {
            mSearchRadiusCircle.remove();
        }

        if (deleteCircle) {
            mSearchRadiusCircle = null;
        }
    }


    /**
     * Manipulates the map when it's available. The API invokes this callback
     * when {@link com.google.android.gms.maps.MapView} is ready to be used. This
     * is where we can add markers or lines, add listeners or move the camera.
     * If Google Play services is not installed on the users device, this callback
     * will be triggered only after the user installs Google Play services
     * and returns to the app.
     */
    @Override
    public void onMapReady(GoogleMap map) {
        mResultMap = map;
        if (mResultMap != null) {
            // connect listeners for our info window click behavior:
            mResultMap.setInfoWindowAdapter(new SearchResultMapInfoWindowAdapter());
            mResultMap.setOnInfoWindowClickListener(this);
            // This style turns off the map's own points of interest, so only the result markers
            // show.
            mResultMap.setMapStyle(new MapStyleOptions("[{\"featureType\":\"poi\", \"elementType\":\"all\", \"stylers\":[{\"visibility\":\"off\"}]}]"));


            // Turns on "my location", if permission granted
            try {
                // setMyLocationEnabled throws SecurityException without location permission. In
                // that case the map simply lacks the blue dot. The built-in my-location button is
                // hidden and centering is done through the options menu item.
                mResultMap.setMyLocationEnabled(true);
                mResultMap.getUiSettings().setMyLocationButtonEnabled(false);
            } catch (SecurityException e) {
                LogWrapper.d(LOG_TAG, "Current user location not shown on map due to missing permission.");
            }

            mResultMap.setOnMapClickListener(this);
            mResultMap.setOnMarkerClickListener(this);
            mResultMap.getUiSettings().setMapToolbarEnabled(false);

        }
        // Germany is the fallback view. updateMap only moves the camera when at least one marker
        // was added, so an empty result stays on this view.
        setMapToGermany();
        // Items that arrived before the map was ready were skipped by addItemsToMap, because
        // mResultMap was still null. This call draws them now.
        updateMap();

        if (getWeakReferenceForActivity().isActivityAccessible()
            && getWeakReferenceForActivity().get() instanceof MapFragmentHoster) {
            ((MapFragmentHoster) getWeakReferenceForActivity().get()).onMapInitialized();
        }
    }

    /**
     * Callback class for the info box inside the maps
     */
    private class SearchResultMapInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
        @Override
        public View getInfoWindow(Marker marker) {
            // Returning null keeps the default info window frame and fills it from
            // getInfoContents.
            return null;
        }

        @Override
        public View getInfoContents(Marker marker) {

            // Markers without a lookup entry get null here, and the map then falls back to its
            // default contents.
            MapFragmentItemInterface searchResultItem = entryLookupTable.get(marker);
            View returnValue = null;

            if (searchResultItem != null) {
                returnValue = LayoutInflater.from(getContext()).inflate(
                    R.layout.map_callout, null);

                if (!StringUtils.isNullOrEmpty(searchResultItem.getMapInfoWindowName(), true)) {
                    ((TextView) returnValue.findViewById(R.id.map_callout_title_text_view)).setText(
                        searchResultItem.getMapInfoWindowName());
                }
                if (!StringUtils.isNullOrEmpty(searchResultItem.getMapInfoWindowAddress(), true)) {

                    ((TextView) returnValue.findViewById(R.id.map_callout_address_text_view)).setText(
                        searchResultItem.getMapInfoWindowAddress());
                }

                // The arrow is shown only when a click on the info window leads anywhere.
                // onInfoWindowClick checks the same flag before broadcasting.
                if (!mMapFragmentViewModel.getShowInfoWindowArrow()) {
                    returnValue.findViewById(R.id.map_callout_arrow_image_view).setVisibility(View.GONE);
                }
            }
            return returnValue;
        }
    }

    @Override
    public boolean onMarkerClick(final Marker marker) {
        // manage marker states
        if (mSelectedMarker != null) {
            updateMarkerIcon(mSelectedMarker, false);
        }
        mSelectedMarker = marker;
        updateMarkerIcon(mSelectedMarker, true);

        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(MAP_FRAGMENT_MARKER_SELECTED);
        broadcastIntent.putExtra(MAP_FRAGMENT_BROADCAST_ITEM_INTENT_PARAM,
            entryLookupTable.get(marker));
        LocalBroadcastManager.getInstance(LantetoApplication.getComponent().context().getApplicationContext()).sendBroadcast(broadcastIntent);
        return false; // false indicates default behavior shall proceed too (centering the map on the selectect POI)
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // A tap on empty map deselects. The reference is cleared only after the broadcast, because
        // the lookup for the extra still needs it.
        if (mSelectedMarker != null) {
            updateMarkerIcon(mSelectedMarker, false);

            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(MAP_FRAGMENT_MARKER_DESELECTED);
            broadcastIntent.putExtra(MAP_FRAGMENT_BROADCAST_ITEM_INTENT_PARAM,
                entryLookupTable.get(mSelectedMarker));
            LocalBroadcastManager.getInstance(LantetoApplication.getComponent().context().getApplicationContext()).sendBroadcast(broadcastIntent);
            mSelectedMarker = null;
        }
    }

    protected void updateMarkerIcon(Marker marker, boolean isSelected) {
        // Markers without a lookup entry keep their current icon. The icon depends on whether the
        // item is a media entry and whether it is selected.
        final MapFragmentItemInterface item = entryLookupTable.get(marker);
        if (item != null) {
            if (item.isMediaEntry()) {
                if (isSelected) {
                    marker.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
                        R.drawable.map_poi_icon_media_selected)));
                } else {
                    marker.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
                        R.drawable.map_poi_icon_media)));
                }
            } else {
                if (isSelected) {
                    marker.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
                        R.drawable.map_poi_icon_basic_selected)));
                } else {
                    marker.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
                        R.drawable.map_poi_icon_basic)));
                }
            }
        }
    }

    public void setShowInfoWindowArrow(boolean showInfoWindowArrow) {
        mMapFragmentViewModel.setShowInfoWindowArrow(showInfoWindowArrow);
        // An info window is rendered once as an image. Showing it again rebuilds its contents so
        // the arrow visibility follows the new flag.
        if (mSelectedMarker != null && mSelectedMarker.isInfoWindowShown()) {
            mSelectedMarker.showInfoWindow();
        }
    }

    /**
     * The points at the given distance due north, east, south and west of the centre span a box
     * that encloses the whole search radius circle. For a 5000 m radius, the box reaches about
     * 0.045 degrees of latitude above and below the centre.
     */
    private LatLngBounds.Builder calculateBoundsBasedOnSearchRadius(LatLng mapRadiusPoint, double selectedRadiusInMeter) {
        return new LatLngBounds.Builder()

            // North
            .include(computeOffset(mapRadiusPoint, selectedRadiusInMeter, 0))

            // East
            .include(computeOffset(mapRadiusPoint, selectedRadiusInMeter, 90))

            // South
            .include(computeOffset(mapRadiusPoint, selectedRadiusInMeter, 180))

            // West
            .include(computeOffset(mapRadiusPoint, selectedRadiusInMeter, 270));
    }

    /**
     * Mean earth radius in metres. computeOffset divides distances by it, so its unit sets the
     * unit of the distance argument.
     */
    private static final double EARTH_RADIUS = 6371009;

    /**
     * Creates a new LatLng which lies the given distance away from from in the
     * given heading.
     *
     * @param from      given start point
     * @param distance  The distance in meter
     * @param heading   The angle/heading in degree
     * @return returns a LatLng which lies the given distance away from from in the given heading
     */
    public static LatLng computeOffset(LatLng from, double distance, double heading) {

        // The distance is turned into an angle on a sphere of EARTH_RADIUS metres, and the point
        // is found along the great circle starting at the given heading. For example, 1000 m gives
        // 1000 / 6371009 ≈ 0.000157 rad. Heading north, that adds about 0.009 degrees of latitude
        // to the start point.
        distance /= EARTH_RADIUS;
        heading = Math.toRadians(heading);
        double fromLat = Math.toRadians(from.latitude);
        double fromLng = Math.toRadians(from.longitude);
        double cosDistance = Math.cos(distance);
        double sinDistance = Math.sin(distance);
        double sinFromLat = Math.sin(fromLat);
        double cosFromLat = Math.cos(fromLat);
        double sinLat = (cosDistance * sinFromLat) + (sinDistance * cosFromLat * Math.cos(heading));
        // atan2 keeps the longitude change in the correct quadrant for every heading. The result
        // is not wrapped to the range -180..180, so offsets that cross the antimeridian can come
        // back above 180 degrees.
        double dLng = Math.atan2(sinDistance * cosFromLat * Math.sin(heading), cosDistance - (sinFromLat * sinLat));
        return new LatLng(Math.toDegrees(Math.asin(sinLat)), Math.toDegrees(fromLng + dLng));
    }

    @Override
    public void onUserStartedSettingDistance() {
        //Not used.
    }

    @Override
    public void onDistanceChange(double distanceInKm) {
        LogWrapper.d(LOG_TAG, "onDistanceChanged: " + distanceInKm);

        // The camera and the circle follow every step of the distance bar. The camera animates,
        // and the user position is left out.
        adjustCameraPositionAndZoomAndSearchRadiusCircle(false, true);
    }

    @Override
    public void onDistanceChangeFinished(double distanceInKm) {
        // Not used
    }
}
