/*
 * Stand-in for the Google Play services class BitmapDescriptor: holds the bitmap of a marker
 * icon.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    private final Bitmap mBitmap;

    BitmapDescriptor(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    @Override
    public String toString() {
        return "BitmapDescriptor{" + mBitmap + "}";
    }
}
