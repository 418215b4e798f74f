/*
 * Stand-in for the Google Play services class Projection: maps between LatLng and screen points
 * of the map view with plain Web-Mercator maths. The camera target is at the centre of the view,
 * and at zoom z the whole world is 256 dp * 2^z wide. Like the Play services one, a Projection
 * keeps the camera of the moment it was made.
 */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class Projection {

    static final float MIN_ZOOM = 2;
    static final float MAX_ZOOM = 21;

    private final double mTargetX;
    private final double mTargetY;
    private final double mWorldSize;
    private final int mWidth;
    private final int mHeight;

    Projection(CameraPosition camera, int width, int height, float density) {
        mTargetX = mercatorX(camera.target.longitude);
        mTargetY = mercatorY(camera.target.latitude);
        mWorldSize = worldSize(camera.zoom, density);
        mWidth = width;
        mHeight = height;
    }

    public Point toScreenLocation(LatLng location) {
        double dx = mercatorX(location.longitude) - mTargetX;
        // the shorter way round the world
        if (dx > 0.5) {
            dx -= 1;
        } else if (dx < -0.5) {
            dx += 1;
        }
        double dy = mercatorY(location.latitude) - mTargetY;
        return new Point((int) Math.round(mWidth / 2.0 + dx * mWorldSize),
            (int) Math.round(mHeight / 2.0 + dy * mWorldSize));
    }

    public LatLng fromScreenLocation(Point point) {
        double x = mTargetX + (point.x - mWidth / 2.0) / mWorldSize;
        double y = mTargetY + (point.y - mHeight / 2.0) / mWorldSize;
        return fromMercator(x, y);
    }

    /**
     * @return the width in pixels of the whole world at the given zoom
     */
    static double worldSize(float zoom, float density) {
        return 256 * density * Math.pow(2, zoom);
    }

    /**
     * @return the longitude as a share of the world's width, 0 at -180 degrees, 1 at 180
     */
    static double mercatorX(double longitude) {
        return (longitude + 180) / 360;
    }

    /**
     * @return the latitude as a share of the world's height, 0 at the top (north), 1 at the bottom
     */
    static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        sin = Math.max(-0.9999, Math.min(0.9999, sin));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static LatLng fromMercator(double x, double y) {
        y = Math.max(0, Math.min(1, y));
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
        return new LatLng(latitude, x * 360 - 180);
    }

    static float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }
}
