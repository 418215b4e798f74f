/*
 * Stand-in for the Google Play services class MapsInitializer. The map stand-ins need no set-up,
 * so initializing always succeeds.
 */
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

public final class MapsInitializer {

    private MapsInitializer() {
    }

    public static int initialize(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
