/*
 * Stand-in for the Google Play services class CameraUpdateFactory: makes the camera changes the
 * app asks for, worked out with the Web-Mercator maths of Projection.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLng(final LatLng latLng) {
        return new CameraUpdate(new CameraUpdate.Change() {
            @Override
            public CameraPosition apply(CameraPosition camera, float density) {
                return CameraPosition.fromLatLngZoom(latLng, camera.zoom);
            }
        });
    }

    public static CameraUpdate zoomTo(final float zoom) {
        return new CameraUpdate(new CameraUpdate.Change() {
            @Override
            public CameraPosition apply(CameraPosition camera, float density) {
                return CameraPosition.fromLatLngZoom(camera.target, Projection.clampZoom(zoom));
            }
        });
    }

    /**
     * Moves the camera target by the given pixels, right and down for positive values.
     */
    public static CameraUpdate scrollBy(final float xPixel, final float yPixel) {
        return new CameraUpdate(new CameraUpdate.Change() {
            @Override
            public CameraPosition apply(CameraPosition camera, float density) {
                double worldSize = Projection.worldSize(camera.zoom, density);
                double x = Projection.mercatorX(camera.target.longitude) + xPixel / worldSize;
                double y = Projection.mercatorY(camera.target.latitude) + yPixel / worldSize;
                return CameraPosition.fromLatLngZoom(Projection.fromMercator(x, y), camera.zoom);
            }
        });
    }

    /**
     * Centres the bounds in a view of the given size and takes the greatest zoom at which they
     * fit inside it, less the padding on each side.
     *
     * @throws IllegalStateException when no room is left after the padding, as in Play services
     */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int width, final int height,
                                               final int padding) {
        return new CameraUpdate(new CameraUpdate.Change() {
            @Override
            public CameraPosition apply(CameraPosition camera, float density) {
                int innerWidth = width - 2 * padding;
                int innerHeight = height - 2 * padding;
                if (innerWidth <= 0 || innerHeight <= 0) {
                    throw new IllegalStateException("Error using newLatLngBounds(LatLngBounds, int, int, int): "
                        + "View size is too small after padding is applied.");
                }
                double west = Projection.mercatorX(bounds.southwest.longitude);
                double spanX = Projection.mercatorX(bounds.northeast.longitude) - west;
                if (spanX < 0) {
                    // the bounds cross the 180th meridian
                    spanX += 1;
                }
                double north = Projection.mercatorY(bounds.northeast.latitude);
                double spanY = Projection.mercatorY(bounds.southwest.latitude) - north;

                double zoom = Projection.MAX_ZOOM;
                double worldAtZoomZero = Projection.worldSize(0, density);
                if (spanX > 0) {
                    zoom = Math.min(zoom, log2(innerWidth / (spanX * worldAtZoomZero)));
                }
                if (spanY > 0) {
                    zoom = Math.min(zoom, log2(innerHeight / (spanY * worldAtZoomZero)));
                }
                LatLng center = Projection.fromMercator(west + spanX / 2, north + spanY / 2);
                return CameraPosition.fromLatLngZoom(center, Projection.clampZoom((float) zoom));
            }
        });
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}
