/*
 * Stand-in for the Google Play services class GoogleApiAvailability. Availability answers
 * ConnectionResult.SUCCESS; there is no Play Store here to resolve an error, so no error counts as
 * user resolvable and none has a resolution intent.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;

public class GoogleApiAvailability {

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    GoogleApiAvailability() {
    }

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    public boolean isUserResolvableError(int errorCode) {
        return false;
    }

    /**
     * @return null, as for an error without a resolution.
     */
    public PendingIntent getErrorResolutionPendingIntent(Activity activity, int errorCode, int requestCode) {
        return null;
    }
}
