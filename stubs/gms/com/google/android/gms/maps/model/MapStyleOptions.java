/*
 * Stand-in for the Google Play services class MapStyleOptions: holds the JSON style of a map.
 * Nothing draws map features here, so the style only is kept.
 */
package com.google.android.gms.maps.model;

public final class MapStyleOptions {

    private final String mJson;

    public MapStyleOptions(String json) {
        mJson = json;
    }

    @Override
    public String toString() {
        return "MapStyleOptions{" + mJson + "}";
    }
}
