package de.lanteto.android.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

import de.lanteto.android.utils.LogWrapper;

import java.util.ArrayList;

/**
 * Class to retrieve the device location
 */
@Deprecated
public final class LocationHelper implements LocationListener
{

    private final static String LOG_TAG = "LocationHelper";

    private final LocationManager locationManager;
    private Location lastValidGpsLocation = null;
    private Location lastValidNetworkLocation = null;
    /**
     * Single shared instance. The Handler is bound to the looper of the thread that first calls
     * getInstance.
     */
    private static LocationHelper instance = null;
    private ArrayList<OnLocationReceiveListener> listeners = null;

    /*** Maximum request location duration */
    private final static int SINGLE_UPDATE_TIMEOUT = 1 * 1000 * 60; // 1 Minute
    /*** Maximum cached location retrieve time difference */
    private final static long LAST_LOCATION_VALID_TIME = 1 * 1000 * 60 * 10; // 10 Min.

    /** Custom error code if the location request timed out */
    public final static int ERROR_TIMEOUT = 0;
    /** Custom error code if the provider was disabled */
    public final static int ERROR_GPS_PROVIDER_DISABLED = 1;

    /**
     * Listener interface with two callbacks for result and error handling
     */
    public interface OnLocationReceiveListener
    {
        public void onLocationReceived(Location loc);

        /**
         * called on error
         * 
         * @param errorCode
         *            one of {@link #ERROR_TIMEOUT} or
         *            {@link #ERROR_GPS_PROVIDER_DISABLED}
         */
        public void onLocationError(int errorCode);
    }

    /*** Handler to stop waiting for location */
    Handler timeoutHandler = null;

    /**
     * creates or returns a single instance of a LocationHelper
     * 
     * @param context
     *            a valid Android Application Context
     * 
     * @return LocationHelper instance
     */
    public static LocationHelper getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new LocationHelper(context);
        }
        return instance;
    }

    private LocationHelper(Context context)
    {
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        timeoutHandler = new Handler();
        listeners = new ArrayList<LocationHelper.OnLocationReceiveListener>();

    }
    
    public boolean isLocationEnabled(){
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }


    /**
     * Cancel a location request
     * 
     */
    public void cancelRequest(OnLocationReceiveListener listener)
    {
        // Updates and the timeout stop only when no other listener is still waiting.
        LogWrapper.d(LOG_TAG, "cancel location request");
        listeners.remove(listener);
        if (listeners.isEmpty())
        {
            timeoutHandler.removeCallbacksAndMessages(null);
            locationManager.removeUpdates(this);
        }
    }

    /**
     * Get the last GPS location we received.
     */
    public Location getLastKnownGPSLocation()
    {
        return lastValidGpsLocation;
    }

    /**
     * Request the current GPS location. If GPS is disabled, the listener gets
     * {@link #ERROR_GPS_PROVIDER_DISABLED}. If using a GPS location does not
     * make sense for you, just call
     * {@link #requestLocation(OnLocationReceiveListener)}
     * 
     * @param listener
     */
    public void requestGpsLocation(OnLocationReceiveListener listener)
    {
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
        {
            requestLocation(listener, true);
        }
        else
        {
            listener.onLocationError(ERROR_GPS_PROVIDER_DISABLED);
        }
    }

    /**
     * Request the current location. Uses the network provider, or GPS if the
     * network provider is disabled.
     * 
     * @param listener
     */
    public void requestLocation(OnLocationReceiveListener listener)
    {
        requestLocation(listener, false);
    }

    private void requestLocation(OnLocationReceiveListener listener, boolean useGPS)
    {
        // if we are already waiting for a location for this listener, do not
        // send a new request
        if (listeners.contains(listener))
            return;
        // A fresh GPS fix is used even for a network request. A stale one is dropped from the
        // cache.
        if (checkCachedLocation(lastValidGpsLocation))
        {
            LogWrapper.d(LOG_TAG, "Using cache gps location");
            listener.onLocationReceived(lastValidGpsLocation);
            return;
        }
        else
            lastValidGpsLocation = null;
        // The network cache is consulted only when GPS was not demanded.
        if (!useGPS)
        {
            if (checkCachedLocation(lastValidNetworkLocation))
            {
                LogWrapper.d(LOG_TAG, "Using cache network location");
                listener.onLocationReceived(lastValidNetworkLocation);
                return;
            }
            else
                lastValidNetworkLocation = null;
        }
        // Network is preferred. GPS is used when it is requested or when the network provider is
        // disabled.
        String provider = LocationManager.NETWORK_PROVIDER;
        if(useGPS){
            provider = LocationManager.GPS_PROVIDER;
        }
        else
        {
            if (!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
                provider = LocationManager.GPS_PROVIDER;
        }

        // The system's last known fix counts only if it is under ten minutes old. For example, a
        // fix from 9 minutes ago is delivered at once, while one from 11 minutes ago triggers a
        // new request.
        if (checkCachedLocation(locationManager.getLastKnownLocation(provider)))
        {
            LogWrapper.d(LOG_TAG, "Using last known location");
            listener.onLocationReceived(locationManager.getLastKnownLocation(provider));
            return;
        }
        else
        {
            LogWrapper.d(LOG_TAG, "requesting new location, provider: " + provider);
            listeners.add(listener);
            // All waiting listeners share one timeout. A new request restarts the one-minute
            // timeout for all of them.
            timeoutHandler.removeCallbacksAndMessages(null);
            timeoutHandler.postDelayed(new Runnable()
            {

                @Override
                public void run()
                {
                    locationManager.removeUpdates(LocationHelper.this);
                    // On timeout every waiting listener gets ERROR_TIMEOUT, and the list is
                    // emptied.
                    for (OnLocationReceiveListener listener : listeners)
                    {
                        listener.onLocationError(ERROR_TIMEOUT);
                    }
                    listeners.clear();
                }
            }, SINGLE_UPDATE_TIMEOUT);
            locationManager.requestSingleUpdate(provider, this, null);
        }
    }

    /**
     * A location is fresh when its timestamp is less than 600,000 ms before now.
     */
    private boolean checkCachedLocation(Location loc)
    {
        return loc != null && (System.currentTimeMillis() - loc.getTime()) < LAST_LOCATION_VALID_TIME;
    }

    @Override
    public void onLocationChanged(Location loc)
    {
        LogWrapper.d(LOG_TAG, "onLocationChanged() - lat: " + loc.getLatitude() + " long: "
                + loc.getLongitude());
        // A fix cancels the timeout and is cached under its provider. It is then delivered to
        // every waiting listener before the list is cleared.
        timeoutHandler.removeCallbacksAndMessages(null);
        if (loc.getProvider().equals(LocationManager.GPS_PROVIDER))
            lastValidGpsLocation = loc;
        else if (loc.getProvider().equals(LocationManager.NETWORK_PROVIDER))
            lastValidNetworkLocation = loc;
        for (OnLocationReceiveListener callback : listeners)
        {
            callback.onLocationReceived(loc);
        }
        listeners.clear();
    }

   /**
    * Provider changes are not tracked. A request on a provider that gets disabled ends in the
    * timeout.
    */
   @Override
   public void onProviderDisabled(String provider)
   {
   }

   @Override
   public void onProviderEnabled(String provider)
   {
   }

   @Override
   public void onStatusChanged(String provider, int status, Bundle extras)
   {
   }

}
