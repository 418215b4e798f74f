/*
 * Stand-in for the Google Play services class LocationServices: the location API a
 * GoogleApiClient is built with, and the fused location API, which here hands on to the platform
 * LocationManager.
 */
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public final class LocationServices {

    public static final Api API = new Api("LocationServices.API");

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    private LocationServices() {
    }
}
