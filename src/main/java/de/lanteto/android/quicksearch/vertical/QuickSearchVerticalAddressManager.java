/*
 * Holds the most recently resolved city and zip code for the vertical icons in a shared singleton.
 * resolveLocation starts a background thread that reverse geocodes the position with the platform
 * Geocoder and stores the first result. onAddressQueryFinished can also set the address from a
 * listener callback. Readers such as LeadToVerticalFormIcon.getFormUrl call getAddress, which
 * returns null until one of these paths has succeeded.
 */
package de.lanteto.android.quicksearch.vertical;

import android.location.Geocoder;
import android.location.Location;

import de.lanteto.android.app.LantetoApplication;
import de.lanteto.android.data.Address;
import de.lanteto.android.net.address.OnAddressByGeoQueryFinishedListener;
import de.lanteto.android.utils.LogWrapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * @brief Resolves locations for the quick search vertical icons.
 */
public class QuickSearchVerticalAddressManager implements OnAddressByGeoQueryFinishedListener {

    private static QuickSearchVerticalAddressManager mInstance;

    /**
     * Volatile so that a value written by the geocoding thread is seen by getAddress callers on
     * other threads. Each successful lookup replaces the whole object.
     */
    private volatile Address mAddress;

    private QuickSearchVerticalAddressManager() {

    }

    public static QuickSearchVerticalAddressManager getInstance() {
        if (mInstance == null) {
            mInstance = new QuickSearchVerticalAddressManager();
        }

        return mInstance;
    }

    public void resolveLocation(Location location) {
        LogWrapper.d("QuickSearchVerticalAddressManager", "resolveLocation: longitude: " + location.getLongitude() + " latitude: " + location.getLatitude());
        // The arguments are passed longitude first, matching reverseGeocoding's parameter order.
        // Geocoder itself takes latitude first.
        reverseGeocoding(location.getLongitude(), location.getLatitude());
    }

    private void reverseGeocoding(final double longitude, final double latitude) {
        // Geocoder lookups block on I/O, so each call runs the work on a new thread and returns
        // immediately.
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Synchronizing on the manager makes overlapping resolveLocation calls
                            // geocode one at a time.
                            synchronized (QuickSearchVerticalAddressManager.this) {
                                Geocoder mGeocoder = new Geocoder(LantetoApplication.getComponent().context().getApplicationContext());
                                try {
                                    List<android.location.Address> addressList = mGeocoder.getFromLocation(latitude, longitude, 1);
                                    // Only one result is requested. If none is found, the previous
                                    // address is kept.
                                    if (addressList.size() > 0) {
                                        android.location.Address gpsLocation = addressList.get(0);
                                        Address address = new Address();
                                        address.setCity(gpsLocation.getLocality());
                                        address.setZipCode(gpsLocation.getPostalCode());
                                        mAddress = address;
                                    }

                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }catch(Exception e){
                            LogWrapper.d("QuickSearchVerticalAddressManager", "reverseGeocoding(): " + e);
                        }
                    }
                }).start();
    }


    @Override
    public void onAddressQueryFinished(ArrayList<Address> addresses) {
        // A null or empty result leaves the current address unchanged.
        if (addresses != null && addresses.size() > 0) {
            mAddress = addresses.get(0);
        }
    }

    /**
     * An error also leaves the current address as it was.
     */
    @Override
    public void onAddressQueryError(String errorMessage, int errorcode) {
        // do nothing
    }

    /**
     * @brief Returns address.
     *
     * @return Address.
     */
    public Address getAddress() {
        return mAddress;
    }

}
