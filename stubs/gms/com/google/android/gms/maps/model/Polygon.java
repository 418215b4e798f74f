/*
 * Stand-in for the Google Play services class Polygon: a polygon that GoogleMap.addPolygon made,
 * holding the points of its PolygonOptions.
 */
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;
import java.util.List;

public final class Polygon {

    private final GoogleMap mMap;
    private final List<LatLng> mPoints;

    /**
     * Called by GoogleMap.addPolygon only.
     */
    public Polygon(GoogleMap map, PolygonOptions options) {
        mMap = map;
        mPoints = new ArrayList<>(options.getPoints());
    }

    /**
     * @return a copy, as in Play services
     */
    public List<LatLng> getPoints() {
        return new ArrayList<>(mPoints);
    }

    public void remove() {
        mMap.removeShape(this);
    }
}
