/*
 * Stand-in for the Google Play services class PendingResult: a result that is handed to a
 * ResultCallback once it is ready. The stand-ins that return one implement it.
 */
package com.google.android.gms.common.api;

import java.util.concurrent.TimeUnit;

public abstract class PendingResult<R> {

    /**
     * The callback is called on the main thread, at the latest after the given time.
     */
    public abstract void setResultCallback(ResultCallback<? super R> callback, long maxTime, TimeUnit timeUnit);
}
