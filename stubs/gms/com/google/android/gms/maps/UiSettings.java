/*
 * Stand-in for the Google Play services class UiSettings: holds which of the map's own controls
 * are enabled. The stand-in map draws no controls.
 */
package com.google.android.gms.maps;

public final class UiSettings {

    private boolean mMyLocationButtonEnabled = true;
    private boolean mMapToolbarEnabled = true;

    UiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        mMyLocationButtonEnabled = enabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mMapToolbarEnabled = enabled;
    }

    @Override
    public String toString() {
        return "UiSettings{myLocationButton=" + mMyLocationButtonEnabled + ", mapToolbar=" + mMapToolbarEnabled + "}";
    }
}
