/*
 * Stand-in for the Google Play services class GooglePlayServicesUtil. The stand-ins answer every
 * call themselves, so Play services counts as available.
 */
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
