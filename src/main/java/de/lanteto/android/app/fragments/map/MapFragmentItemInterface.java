package de.lanteto.android.app.fragments.map;

import android.os.Parcelable;

/**
 * A location that a map fragment can show as a marker and describe in its info window. Coordinates
 * fall back to 0.0 when unknown, so check isShowableInMap before placing it. Being Parcelable lets
 * items be written into a Parcel or Bundle.
 */
public interface MapFragmentItemInterface extends Parcelable {

    /**
     * True if the data object is in a valid state to be shown on a map.
     * 
     * @return true if the data object is in a valid state to be shown on a map.
     */
    boolean isShowableInMap();

    /**
     * Return the longitude of the entry.
     * 
     * @return longitude of the entry or 0.0 if no longitude is available
     */
    double getLongitude();

    /**
     * Return the latitude of the entry.
     * 
     * @return latitude of the entry or 0.0 if no latitude is available
     */
    double getLatitude();

    /**
     * Get the name of the entry.
     * 
     * @return the name of the entry.
     */
    String getMapInfoWindowName();

    /**
     * Get the address of the entry.
     * 
     * @return the address of the entry.
     */
    String getMapInfoWindowAddress();

    /**
     * Flag whether the current entry is a commercial record item
     * 
     * @return <code>true</code> if the current entry is a commercial record
     *         item
     */
    boolean isMediaEntry();

    /**
     * Flag whether the current entry represents a recommendations
     * 
     * @return <code>true</code> if the current entry represents a recommendation
     *         item
     */
    boolean isRecommendation();

}
