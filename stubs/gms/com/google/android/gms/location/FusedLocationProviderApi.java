/*
 * Stand-in for the Google Play services fused location API. It hands on to the platform
 * LocationManager: requestLocationUpdates registers a platform listener on the GPS and network
 * providers, which passes each fix on to the Play services LocationListener as a location of the
 * "fused" provider, as Play services does.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FusedLocationProviderApi {

    private static final String FUSED_PROVIDER = "fused";

    /**
     * The platform listener registered for each Play services listener.
     */
    private final Map<LocationListener, android.location.LocationListener> mPlatformListeners = new HashMap<>();

    FusedLocationProviderApi() {
    }

    /**
     * A request for a listener that already has one replaces it. Updates come on the calling
     * thread's looper, or the main looper if it has none. They end with the client's connection:
     * after disconnect() nothing is passed on, and the platform listener unregisters at the next
     * fix.
     */
    public void requestLocationUpdates(final GoogleApiClient client, LocationRequest request,
                                       final LocationListener listener) {
        final LocationManager locationManager =
            (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);

        android.location.LocationListener platformListener = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (!client.isConnected()) {
                    unregister(locationManager, listener, this);
                    return;
                }
                Location fusedLocation = new Location(location);
                fusedLocation.setProvider(FUSED_PROVIDER);
                listener.onLocationChanged(fusedLocation);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };

        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        synchronized (mPlatformListeners) {
            android.location.LocationListener previous = mPlatformListeners.get(listener);
            if (previous != null) {
                unregister(locationManager, listener, previous);
            }
            List<String> providers = locationManager.getAllProviders();
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (providers.contains(provider)) {
                    locationManager.requestLocationUpdates(provider, request.getInterval(), 0, platformListener, looper);
                }
            }
            mPlatformListeners.put(listener, platformListener);
        }
    }

    private void unregister(LocationManager locationManager, LocationListener listener,
                            android.location.LocationListener platformListener) {
        locationManager.removeUpdates(platformListener);
        synchronized (mPlatformListeners) {
            mPlatformListeners.remove(listener, platformListener);
        }
    }
}
