/*
 * Extends the map fragment with a tablet toolbar, a switch-to-list button on phones and optional
 * freehand polygon search. When enablePolygonSearch returns true, a floating button toggles draw
 * mode. In draw mode the polygon layer takes touches, the drag listener turns each touch point
 * into a map coordinate and draws a segment per move. On release it draws the polygon, leaves draw
 * mode and asks the view model to search inside it. A hint beside the button stays until the
 * button is pressed, or is hidden for the session three seconds after onEnter. onLeave ends an
 * unfinished drawing so markers and shapes come back.
 */
package de.lanteto.android.result;

import android.content.res.ColorStateList;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolygonOptions;

import de.lanteto.android.R;
import de.lanteto.android.app.fragments.map.MapFragment;
import de.lanteto.android.app.fragments.map.MapFragmentItemInterface;
import de.lanteto.android.app.fragments.map.MapWrapperLayout;
import de.lanteto.android.app.fragments.map.PolygoneSearchMapInterface;
import de.lanteto.android.data.searchresult.SearchResultItem;
import de.lanteto.android.searchresult.SearchResultListFragment;
import de.lanteto.android.tracking.GoogleAnalyticsTracking;
import de.lanteto.android.utils.DeviceUtils;
import de.lanteto.android.utils.Preferences;

import java.util.ArrayList;
import java.util.Collections;

public abstract class ResultMapFragment extends MapFragment {

    public interface ToSearchResultMapFragmentSwitcher {
        void switchToMapFragment();
    }

    /**
     * Root view from the superclass; the hint helpers look their views up in it, so they work only
     * after onCreateView has run.
     */
    private View mContentView;

    private static final String SHOW_POLYGON_BUTTON_HINT_PREFERENCES_KEY = "ResultMapFragment" +
        ".SHOW_POLYGON_BUTTON_HINT_PREFERENCES_KEY";

    private FloatingActionButton mDrawPolygonActionButton;

    /**
     * Becomes true only through togglePolygoneDrawMode, which is reached only from the draw button
     * or a finished drawing.
     */
    private boolean mIsInPolygonDrawMode = false;
    private MapWrapperLayout mPolygonLayer;
    private ImageButton mToolbarCenterMapButton;

    protected LinearLayout mTabletToolbarContainer;

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {

        // The superclass view must exist before onCreateContentView and the findViewById calls
        // below use it.
        mContentView = super.onCreateView(inflater, container, savedInstanceState);

        onCreateContentView(mContentView);

        if (DeviceUtils.useTabletLayout()) {
            // on tablets the toolbar is three quarters of the action bar height
            mTabletToolbarContainer = (LinearLayout) mContentView.findViewById(R.id.search_result_list_map_fragment_toolbar_container);
            mTabletToolbarContainer.setVisibility(View.VISIBLE);

            final LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mTabletToolbarContainer.getLayoutParams();
            // Multiplies before dividing so integer truncation happens once: a 150px action bar
            // gives 450 / 4 = 112px.
            lp.height = getResources().getDimensionPixelSize(R.dimen.abc_action_bar_default_height_material) * 3 / 4;

            mTabletToolbarContainer.setLayoutParams(lp);
        }

        if (enablePolygonSearch()) {
            // Shared by all onDrag calls of the listener below; each ACTION_DOWN resets it, so it
            // holds one gesture at a time.
            final ArrayList<LatLng> listOfCoords = new ArrayList<>();

            mPolygonLayer = (MapWrapperLayout) mContentView.findViewById(R.id.search_result_map_fragment_layout_polygon_layer);
            mPolygonLayer.setOnDragListener(new MapWrapperLayout.OnDragListener() {
                @Override
                public void onDrag(final MotionEvent motionEvent) {
                    final float x = motionEvent.getX();
                    // Only the vertical offset of the map view is removed: a touch at y 500 over a
                    // map starting at y 120 maps to 380, while x is used unchanged.
                    float y = (motionEvent.getY() - resultMapView.getY());
                    int x_co = Math.round(x);
                    int y_co = Math.round(y);
                    final Point x_y_points = new Point(x_co, y_co);

                    // Converted for every action, including ones the branches below ignore.
                    final LatLng latLng = mResultMap.getProjection().fromScreenLocation(x_y_points);
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        listOfCoords.clear();
                        listOfCoords.add(latLng);
                    } else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                        listOfCoords.add(latLng);
                        // After ACTION_DOWN the list holds one point, so the first move makes two
                        // and draws the segment from index 0 to 1.
                        if (listOfCoords.size() > 1) {
                            drawLineOnMap(listOfCoords.get(listOfCoords.size() - 2), listOfCoords.get(listOfCoords.size() - 1));
                        }
                    } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        // The release point closes the path, and the live list is handed on; the
                        // next ACTION_DOWN clears that same instance.
                        listOfCoords.add(latLng);
                        onPolygonDrawFinished(listOfCoords);
                    }
                }
            });

            mDrawPolygonActionButton = (FloatingActionButton) mContentView.findViewById(R.id.search_result_map_fragment_floating_draw_polygon_button);
            mDrawPolygonActionButton.setVisibility(View.VISIBLE);

            // wrap plus mutate gives this button its own drawable state, so the tint does not
            // change other users of the same drawable.
            Drawable drawable = DrawableCompat.wrap(mDrawPolygonActionButton.getDrawable()).mutate();
            DrawableCompat.setTint(drawable,
                getResources().getColor(R.color.sysWhite));
            mDrawPolygonActionButton.setImageDrawable(drawable);

            mDrawPolygonActionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Pressing the button even once stores that the hint is never shown again.
                    togglePolygoneDrawMode();
                    removePolygonButtonHint(true);
                }
            });

            // Defaults to true, so the hint appears until removePolygonButtonHint(true) has stored
            // false.
            if (Preferences.getInstance().getBoolean("SHOW_POLYGON_BUTTON_HINT_PREFERENCES_KEY",
                true)) {
                showPolygonButtonHint();

                // The button has width 0 until it is laid out, so this waits for the first layout
                // with a real width and then removes itself to run only once. Before Jelly Bean
                // only removeGlobalOnLayoutListener exists; removeOnGlobalLayoutListener arrived
                // with API 16.
                mDrawPolygonActionButton.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            if (mDrawPolygonActionButton.getWidth() != 0) {
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                    mDrawPolygonActionButton.getViewTreeObserver()
                                        .removeGlobalOnLayoutListener(this);
                                } else {
                                    mDrawPolygonActionButton.getViewTreeObserver()
                                        .removeOnGlobalLayoutListener(this);
                                }
                                addHintToPolygoneActionButton(mDrawPolygonActionButton.getWidth());
                            }
                        }
                    });
            } else {
                // The stored value is already false here; this just keeps the hint views hidden.
                removePolygonButtonHint(true);
            }

        }
        return mContentView;
    }

    /**
     * Shows the background area and the text view together; removePolygonButtonHint hides the same
     * pair.
     */
    private void showPolygonButtonHint() {
        View v = mContentView.findViewById(R.id.polygonActionButtonHintAreaBehind);
        v.setVisibility(View.VISIBLE);
        mContentView.findViewById(R.id.polygonActionButtonHintTextView).setVisibility(View.VISIBLE);
    }

    /**
     * hides the hint text and the hint background area
     *
     * @param forever setting to false will just hide the hint views until they are
     *                shown again.
     *                Setting to true stores in the preferences that the hint shall
     *                not be shown again
     */
    private void removePolygonButtonHint(boolean forever) {
        View v = mContentView.findViewById(R.id.polygonActionButtonHintAreaBehind);
        v.setVisibility(View.GONE);
        mContentView.findViewById(R.id.polygonActionButtonHintTextView).setVisibility(View.GONE);
        if (forever) {
            Preferences.getInstance().setBoolean("SHOW_POLYGON_BUTTON_HINT_PREFERENCES_KEY", false);
        }
    }

    /**
     * Sets the width of the hint background area behind the polygon button
     * to half of the button width
     *
     * @param buttonWidth width of the Button
     */
    private void addHintToPolygoneActionButton(int buttonWidth) {
        View v = mContentView.findViewById(R.id.polygonActionButtonHintAreaBehind);

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) v.getLayoutParams();
        // For a 112px button the area becomes 56px; odd widths round down, so 113 also gives 56.
        lp.width = buttonWidth / 2;
        v.setLayoutParams(lp);
    }

    private void togglePolygoneDrawMode() {
        // Entering draw mode removes any earlier polygon and hides the markers and radius circle,
        // so only the new drawing is visible, and swaps the icon and background colors. Leaving
        // swaps the colors back, shows markers and restores a polygon or circle if one exists.
        mIsInPolygonDrawMode = !mIsInPolygonDrawMode;
        if (mIsInPolygonDrawMode) {

            GoogleAnalyticsTracking.getInstance().sendGoogleTagEvent("result_map", "element", "polygonSearchActivated");

            removePolygon();
            setMapMarkerVisibility(false);
            removeSearchRadiusCircle(false);

            Drawable drawable = DrawableCompat.wrap(mDrawPolygonActionButton.getDrawable()).mutate();
            DrawableCompat.setTint(drawable,
                getResources().getColor(R.color.brand_color));
            mDrawPolygonActionButton.setImageDrawable(drawable);

            mDrawPolygonActionButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(),
                R.color.sysWhite)));
        } else {
            Drawable drawable = DrawableCompat.wrap(mDrawPolygonActionButton.getDrawable()).mutate();
            DrawableCompat.setTint(drawable,
                getResources().getColor(R.color.sysWhite));
            mDrawPolygonActionButton.setImageDrawable(drawable);

            mDrawPolygonActionButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(),
                R.color.brand_color)));
            setMapMarkerVisibility(true);
            restorePolygoneOrRadiusCirleIfAny();
        }

        // Passes the current mode to the polygon layer, so its touch dispatch follows the draw
        // mode on both paths.
        mPolygonLayer.setDispatchTouchEvents(mIsInPolygonDrawMode);
    }

    private void drawLineOnMap(final LatLng lastPoint, final LatLng currentPoint) {
        // Each call adds a new two-point shape with only a stroke, so a gesture of n points leaves
        // n - 1 segments on the map.
        mResultMap.addPolygon(new PolygonOptions()
            .add(lastPoint, currentPoint)
            .strokeWidth(getContext().getResources().getDimensionPixelSize(R.dimen.result_map_polygone_stroke_width))
            .strokeColor(ContextCompat.getColor(getContext(), R.color.brand_color)));
    }

    /**
     * The polygon is drawn before draw mode is left, so the restore step in togglePolygoneDrawMode
     * sees it. The view model must implement PolygoneSearchMapInterface, or the cast throws
     * ClassCastException.
     */
    protected void onPolygonDrawFinished(final ArrayList<LatLng> listOfCoords) {
        // draw the polygon the user has chosen
        drawPolygon(listOfCoords);
        // leave the draw mode
        togglePolygoneDrawMode();

        ((PolygoneSearchMapInterface) mMapFragmentViewModel).startNewSearchWithUserDefinedPolygone(listOfCoords);
    }

    /**
     * Returns false by default, leaving mPolygonLayer and the draw button null. onLeave toggles
     * only when draw mode is on, and that needs the button, which exists only when this returns
     * true.
     */
    protected boolean enablePolygonSearch() {
        return false;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (DeviceUtils.useTabletLayout()) {
            // Runs after onCreateView, so mTabletToolbarContainer is already set on tablets; a
            // null toolbar from an override adds nothing.
            final View toolbar = createTabletToolbar(LayoutInflater.from(getWeakReferenceForActivity().get()));
            if (toolbar != null) {
                mTabletToolbarContainer.addView(toolbar, new LinearLayout.LayoutParams
                    (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        } else if (getSwitchToListButton() != null) {
            // Phones only, and only when the superclass offers a switch button.
            getSwitchToListButton().setVisibility(View.VISIBLE);
            getSwitchToListButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    switchToList();
                }
            });
        }
    }

    protected void switchToList() {
        // Does nothing when the activity is gone or does not implement the list switcher.
        if (getWeakReferenceForActivity().isActivityAccessible() && getWeakReferenceForActivity().get() instanceof SearchResultListFragment.ToSearchResultListFragmentSwitcher) {
            ((SearchResultListFragment.ToSearchResultListFragmentSwitcher) getWeakReferenceForActivity().get()).switchToSearchResultListFragment();
        }
    }

    /**
     * Called from onCreateView right after the superclass view exists and before the tablet and
     * polygon setup.
     */
    protected abstract void onCreateContentView(View contentView);

    /**
     * creates the toolbar view and sets up the center map button
     */
    protected View createTabletToolbar(final LayoutInflater layoutInflater) {
        // Inflated without a parent; its layout params are supplied when onActivityCreated adds it
        // to the container.
        final LinearLayout toolbar = (LinearLayout) layoutInflater.inflate(R.layout.map_toolbar, null);
        mToolbarCenterMapButton = (ImageButton) toolbar.findViewById(R.id.map_toolbar_center_button);

        mToolbarCenterMapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                adjustCameraPositionAndZoomAndSearchRadiusCircle(
                    true,
                    true
                );
            }
        });
        return toolbar;
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu,
                                    final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first drops items added by the superclass or others, so only the map actions
        // remain.
        menu.clear();
        inflater.inflate(R.menu.map_fragment_actions, menu);
    }

    /**
     * This selects the marker at the map whose entry id matches the given searchResultItem
     *
     * @param searchResultItem
     */
    public void selectCorrespondingMarker(final SearchResultItem searchResultItem) {
        // Scans the marker table keys for the first entryId match and selects that marker; every
        // key must be a SearchResultItem, or the cast throws.
        final ArrayList<MapFragmentItemInterface> searchResultItems = new ArrayList<>(Collections.list(markerLookupTable.keys()));
        for (int i = 0; i < searchResultItems.size(); i++) {
            if (((SearchResultItem) searchResultItems.get(i)).getEntryId().equals(searchResultItem.getEntryId())) {
                selectMarkerForEntry(searchResultItems.get(i), false);
                break;
            }
        }
    }

    public void onEnter() {
        // A Handler created without arguments posts to the calling thread's Looper, so onEnter
        // must run on a thread that has one. After 3000 ms the hint is hidden without storing the
        // preference, so it shows again the next time the view is created.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                removePolygonButtonHint(false);
            }
        }, 3000);
    }

    public void onLeave() {
        // Leaving the screen mid-drawing exits draw mode, which brings back the markers and any
        // polygon or circle.
        if (mIsInPolygonDrawMode) {
            togglePolygoneDrawMode();
        }
    }

}
