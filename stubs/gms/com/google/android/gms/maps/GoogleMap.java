/*
 * Stand-in for the Google Play services class GoogleMap. No map is drawn: it keeps the markers,
 * polygons, circles and camera it is given and calls the app's listeners. A marker's info window
 * is the view the InfoWindowAdapter gives (or the marker title), shown on the MapView; a tap on it
 * is an info window click. animateCamera moves the camera at once and reports the end of the
 * animation on the main thread.
 * The methods at the end are this stand-in's own: the shapes report to the map that made them,
 * and a driver can tap markers and the map as a user would.
 */
package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final MapView mMapView;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final UiSettings mUiSettings = new UiSettings();

    private final List<Marker> mMarkers = new ArrayList<>();
    private final List<Polygon> mPolygons = new ArrayList<>();
    private final List<Circle> mCircles = new ArrayList<>();
    private CameraPosition mCameraPosition = CameraPosition.fromLatLngZoom(new LatLng(0, 0), Projection.MIN_ZOOM);
    private MapStyleOptions mMapStyle;
    private boolean mMyLocationEnabled;

    private OnMarkerClickListener mOnMarkerClickListener;
    private OnInfoWindowClickListener mOnInfoWindowClickListener;
    private OnMapClickListener mOnMapClickListener;
    private InfoWindowAdapter mInfoWindowAdapter;

    private Marker mInfoWindowMarker;
    private View mInfoWindowView;

    GoogleMap(MapView mapView) {
        mMapView = mapView;
    }

    public final Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        mMarkers.add(marker);
        return marker;
    }

    public final Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(this, options);
        mPolygons.add(polygon);
        return polygon;
    }

    public final Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(this, options);
        mCircles.add(circle);
        return circle;
    }

    /**
     * Removes all markers, polygons and circles.
     */
    public final void clear() {
        setInfoWindowMarker(null);
        mMarkers.clear();
        mPolygons.clear();
        mCircles.clear();
    }

    public final CameraPosition getCameraPosition() {
        return mCameraPosition;
    }

    public final void moveCamera(CameraUpdate update) {
        mCameraPosition = update.applyTo(mCameraPosition, getDensity());
    }

    public final void animateCamera(CameraUpdate update) {
        animateCamera(update, null);
    }

    public final void animateCamera(CameraUpdate update, final CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onFinish();
                }
            });
        }
    }

    public final Projection getProjection() {
        return new Projection(mCameraPosition, mMapView.getWidth(), mMapView.getHeight(), getDensity());
    }

    public final UiSettings getUiSettings() {
        return mUiSettings;
    }

    /**
     * @return true: the style is kept as it is
     */
    public final boolean setMapStyle(MapStyleOptions style) {
        mMapStyle = style;
        return true;
    }

    /**
     * @throws SecurityException without a location permission, as in Play services
     */
    public final void setMyLocationEnabled(boolean enabled) {
        Context context = mMapView.getContext();
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
            && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("my location requires permission ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        }
        mMyLocationEnabled = enabled;
    }

    public final void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mOnMarkerClickListener = listener;
    }

    public final void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        mOnInfoWindowClickListener = listener;
    }

    public final void setOnMapClickListener(OnMapClickListener listener) {
        mOnMapClickListener = listener;
    }

    public final void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        mInfoWindowAdapter = adapter;
    }

    private float getDensity() {
        return mMapView.getResources().getDisplayMetrics().density;
    }

    // ---- the stand-in's own ----

    /**
     * @return the markers on the map, in the order they were added
     */
    public final List<Marker> getMarkers() {
        return new ArrayList<>(mMarkers);
    }

    /**
     * A tap on the marker: the marker click listener is called, and unless it returns true the
     * marker's info window opens and the camera moves to the marker, as in Play services.
     */
    public final void performMarkerClick(Marker marker) {
        boolean consumed = mOnMarkerClickListener != null && mOnMarkerClickListener.onMarkerClick(marker);
        if (!consumed) {
            marker.showInfoWindow();
            animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
        }
    }

    /**
     * A tap on the map away from markers: the open info window closes and the map click listener
     * is called.
     */
    public final void performMapClick(LatLng point) {
        setInfoWindowMarker(null);
        if (mOnMapClickListener != null) {
            mOnMapClickListener.onMapClick(point);
        }
    }

    /**
     * Opens the info window of the given marker, closing any other, or closes it for null. The
     * view comes from the InfoWindowAdapter, else it is the marker title in the default frame. A
     * marker without either shows no window.
     */
    public final void setInfoWindowMarker(final Marker marker) {
        if (mInfoWindowView != null) {
            mMapView.removeView(mInfoWindowView);
            mInfoWindowView = null;
        }
        mInfoWindowMarker = null;
        if (marker == null) {
            return;
        }

        View window = mInfoWindowAdapter != null ? mInfoWindowAdapter.getInfoWindow(marker) : null;
        if (window == null) {
            View contents = mInfoWindowAdapter != null ? mInfoWindowAdapter.getInfoContents(marker) : null;
            if (contents == null && marker.getTitle() != null) {
                TextView title = new TextView(mMapView.getContext());
                title.setText(marker.getTitle());
                title.setTextColor(Color.BLACK);
                contents = title;
            }
            if (contents != null) {
                // the default frame: a white box around the contents
                FrameLayout frame = new FrameLayout(mMapView.getContext());
                frame.setBackgroundColor(Color.WHITE);
                int padding = Math.round(8 * getDensity());
                frame.setPadding(padding, padding, padding, padding);
                frame.addView(contents);
                window = frame;
            }
        }
        if (window != null) {
            window.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnInfoWindowClickListener != null) {
                        mOnInfoWindowClickListener.onInfoWindowClick(marker);
                    }
                }
            });
            mMapView.addView(window, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            mInfoWindowView = window;
            mInfoWindowMarker = marker;
        }
    }

    /**
     * @return the marker whose info window is open, or null
     */
    public final Marker getInfoWindowMarker() {
        return mInfoWindowMarker;
    }

    /**
     * Takes a marker, polygon or circle off the map.
     */
    public final void removeShape(Object shape) {
        if (shape == mInfoWindowMarker) {
            setInfoWindowMarker(null);
        }
        mMarkers.remove(shape);
        mPolygons.remove(shape);
        mCircles.remove(shape);
    }
}
