/*
 * Stand-in for the Google Play services class CameraUpdate: a change of a map's camera, made by
 * CameraUpdateFactory and applied by GoogleMap.moveCamera/animateCamera.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {

    interface Change {
        /**
         * @param density the display density of the map view, for changes in pixels
         */
        CameraPosition apply(CameraPosition camera, float density);
    }

    private final Change mChange;

    CameraUpdate(Change change) {
        mChange = change;
    }

    CameraPosition applyTo(CameraPosition camera, float density) {
        return mChange.apply(camera, density);
    }
}
