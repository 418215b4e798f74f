/*
 * Stand-in for the Google Play services class LocationRequest: holds the interval, fastest
 * interval and priority asked for. FusedLocationProviderApi hands the interval on to the platform
 * LocationManager.
 */
package com.google.android.gms.location;

public final class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    // Play services' defaults: one hour, a sixth of that, balanced power/accuracy (102)
    private long mInterval = 60 * 60 * 1000;
    private long mFastestInterval = mInterval / 6;
    private int mPriority = 102;

    private LocationRequest() {
    }

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setInterval(long millis) {
        mInterval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        mFastestInterval = millis;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        mPriority = priority;
        return this;
    }

    long getInterval() {
        return mInterval;
    }

    @Override
    public String toString() {
        return "LocationRequest{priority=" + mPriority + ", interval=" + mInterval + ", fastestInterval="
            + mFastestInterval + "}";
    }
}
