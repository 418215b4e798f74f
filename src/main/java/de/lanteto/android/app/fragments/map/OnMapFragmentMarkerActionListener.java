package de.lanteto.android.app.fragments.map;

import de.lanteto.android.app.fragments.FragmentIdProvider;

/**
 * Receives info window clicks and marker selection changes from the map fragment. Through
 * FragmentIdProvider the implementer also supplies a fragment id, and it decides on its own
 * whether an event concerns it.
 */
public interface OnMapFragmentMarkerActionListener extends FragmentIdProvider {

    /**
     * Called from a MapMarkerInfoAdapter if the user has clicked/tapped on a
     * map marker info window. Evaluation if this event is of interest must be
     * done by the activities implementation of the interface
     *
     * @param item
     *            map location representation
     */
    void onMapFragmentInfoWindowClicked(MapFragmentItemInterface item);

    /**
     * Fires when a marker on the map has been selected for which a info window
     * is shown
     *
     * @param item
     *            map location representation
     */
    void onMapFragmentMarkerSelected(MapFragmentItemInterface item);

    /**
     * Fires when a marker on the map has been deselected and a selected
     * marker/info window has been closed
     *
     * @param item
     *            map location representation
     */
    void onMapFragmentMarkerDeselected(MapFragmentItemInterface item);

}
