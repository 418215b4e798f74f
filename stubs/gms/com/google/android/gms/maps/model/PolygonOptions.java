/*
 * Stand-in for the Google Play services class PolygonOptions: holds the points, stroke and fill of
 * a polygon.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PolygonOptions {

    private final List<LatLng> mPoints = new ArrayList<>();
    // Play services' defaults: a black 10 px stroke, no fill
    private int mStrokeColor = 0xff000000;
    private float mStrokeWidth = 10;
    private int mFillColor = 0;

    public PolygonOptions add(LatLng... points) {
        Collections.addAll(mPoints, points);
        return this;
    }

    public PolygonOptions addAll(Iterable<LatLng> points) {
        for (LatLng point : points) {
            mPoints.add(point);
        }
        return this;
    }

    public PolygonOptions strokeColor(int color) {
        mStrokeColor = color;
        return this;
    }

    public PolygonOptions strokeWidth(float width) {
        mStrokeWidth = width;
        return this;
    }

    public PolygonOptions fillColor(int color) {
        mFillColor = color;
        return this;
    }

    List<LatLng> getPoints() {
        return mPoints;
    }
}
