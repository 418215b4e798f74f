/*
 * Stand-in for the Google Play services class MarkerOptions: holds the position a marker is added
 * at.
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    private LatLng mPosition;

    public MarkerOptions position(LatLng position) {
        mPosition = position;
        return this;
    }

    LatLng getPosition() {
        return mPosition;
    }
}
