/*
 * Stand-in for the Google Play services class Circle: a circle that GoogleMap.addCircle made,
 * holding the values of its CircleOptions.
 */
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Circle {

    private final GoogleMap mMap;
    private final LatLng mCenter;
    private final double mRadius;
    private final int mStrokeColor;

    /**
     * Called by GoogleMap.addCircle only.
     */
    public Circle(GoogleMap map, CircleOptions options) {
        mMap = map;
        mCenter = options.getCenter();
        mRadius = options.getRadius();
        mStrokeColor = options.getStrokeColor();
    }

    public LatLng getCenter() {
        return mCenter;
    }

    public double getRadius() {
        return mRadius;
    }

    public int getStrokeColor() {
        return mStrokeColor;
    }

    public void remove() {
        mMap.removeShape(this);
    }
}
