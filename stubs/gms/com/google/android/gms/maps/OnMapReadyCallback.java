/*
 * Stand-in for the Google Play services interface OnMapReadyCallback: MapView.getMapAsync hands
 * its GoogleMap to it.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
