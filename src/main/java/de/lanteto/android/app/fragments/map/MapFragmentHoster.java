package de.lanteto.android.app.fragments.map;

/**
 * This interface must be implemented by all MapFragment Hoster activities.
 */
public interface MapFragmentHoster {

    /**
     * This method is called be the associated MapFragment if the map has been
     * loaded successfully and can be used by the app
     */
    void onMapInitialized();

    /**
     * Called from the associated MapFragment if this MapFragment has been
     * removed from its parent activity Used to inform the activity that e.g.
     * RestDetails has to be hidden also from the map
     *
     * @param item
     *            map location representation
     */
    void removeItemFromMap(MapFragmentItemInterface item);

    /**
     * Set the currently selected/highlighted item from the list.
     *
     * @param item
     *            map location representation
     */
    void selectMarkerForEntry(MapFragmentItemInterface item, boolean active);
}
