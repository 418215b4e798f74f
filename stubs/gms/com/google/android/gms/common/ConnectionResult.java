/*
 * Stand-in for the Google Play services class ConnectionResult. Only the result code SUCCESS is
 * used here: availability checks on this machine always answer it.
 */
package com.google.android.gms.common;

public final class ConnectionResult {

    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}
