/*
 * Lets a map start a search inside a user-drawn coordinate polygon and read that polygon back.
 */
package de.lanteto.android.app.fragments.map;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public interface PolygoneSearchMapInterface {

    void startNewSearchWithUserDefinedPolygone(ArrayList<LatLng> polygone);

    ArrayList<LatLng> getPolygone();
}
