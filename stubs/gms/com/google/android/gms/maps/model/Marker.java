/*
 * Stand-in for the Google Play services class Marker: a marker that GoogleMap.addMarker made. It
 * holds position, title, icon and visibility; its info window and its removal go through the map
 * that made it.
 */
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {

    private final GoogleMap mMap;
    private final LatLng mPosition;
    private String mTitle;
    private BitmapDescriptor mIcon;
    private boolean mVisible = true;

    /**
     * Called by GoogleMap.addMarker only.
     */
    public Marker(GoogleMap map, MarkerOptions options) {
        mMap = map;
        mPosition = options.getPosition();
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setIcon(BitmapDescriptor icon) {
        mIcon = icon;
    }

    /**
     * Hiding a marker also closes its info window.
     */
    public void setVisible(boolean visible) {
        mVisible = visible;
        if (!visible && isInfoWindowShown()) {
            mMap.setInfoWindowMarker(null);
        }
    }

    public boolean isVisible() {
        return mVisible;
    }

    public void showInfoWindow() {
        mMap.setInfoWindowMarker(this);
    }

    public boolean isInfoWindowShown() {
        return mMap.getInfoWindowMarker() == this;
    }

    public void remove() {
        mMap.removeShape(this);
    }

    @Override
    public String toString() {
        return "Marker{title=" + mTitle + ", position=" + mPosition + ", visible=" + mVisible + ", icon=" + mIcon + "}";
    }
}
