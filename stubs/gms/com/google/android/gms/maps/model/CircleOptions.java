/*
 * Stand-in for the Google Play services class CircleOptions: holds centre, radius in metres and
 * stroke colour of a circle.
 */
package com.google.android.gms.maps.model;

public final class CircleOptions {

    private LatLng mCenter;
    private double mRadius;
    // Play services' default stroke colour: black
    private int mStrokeColor = 0xff000000;

    public CircleOptions center(LatLng center) {
        mCenter = center;
        return this;
    }

    public CircleOptions radius(double radius) {
        mRadius = radius;
        return this;
    }

    public CircleOptions strokeColor(int color) {
        mStrokeColor = color;
        return this;
    }

    LatLng getCenter() {
        return mCenter;
    }

    double getRadius() {
        return mRadius;
    }

    int getStrokeColor() {
        return mStrokeColor;
    }
}
