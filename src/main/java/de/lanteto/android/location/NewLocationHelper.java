/*
 * Keeps one shared helper that collects location fixes from the GPS and network providers through
 * LocationManager and from the fused provider through a Google API client, and stores the newest
 * fix of each source in static fields. requestLocation first answers from that cache, then checks
 * the sensors and the permission, starts the updates and queues a MyLocationRequest. Each queued
 * request runs a background thread that polls getLocation every 500 ms until a fresh fix arrives,
 * the timeout passes or the request is cancelled, and then posts the result through a Handler.
 * When the last request ends, every update is stopped and the client disconnects.
 */
package de.lanteto.android.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import de.lanteto.android.app.BaseFragmentActivityWeakReference;
import de.lanteto.android.app.LantetoApplication;
import de.lanteto.android.permissions.Permissions;
import de.lanteto.android.utils.DeviceUtils;
import de.lanteto.android.utils.LogWrapper;

import java.util.ArrayList;

/**
 * Helper class which handles location related things. It gets the user's
 * current location from the GPS, network or fused location provider.
 *
 */
@SuppressWarnings("MissingPermission")
public class NewLocationHelper implements LocationListener,
		android.location.LocationListener,
		GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener,
        ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Provider name that fused fixes carry, used to route them into mFusedBasedLocation.
     */
    private static final String FUSED_PROVIDER = "fused";
    private static LocationManager mLocationManager;
	private GoogleApiClient mGoogleApiClient;

	// GPS locations are always accepted, network and fused locations only
	// count as high accuracy up to ACCURACY_CRITERIA_HIGH_MAX_ACCURACY meters.
    public static final int ACCURACY_CRITERIA_HIGH = 0;
    /**
     * Starts with the high accuracy filter and drops to ACCURACY_CRITERIA_LOW after the switch
     * time below if no fix qualifies.
     */
    public static final int ACCURACY_CRITERIA_HIGH_PREFERRED = 1;
    public static final int ACCURACY_CRITERIA_LOW = 2;
	public static final int ACCURACY_CRITERIA_HIGH_MAX_ACCURACY = 10;

	/**
	 * Per round in performRequest, the time after which a preferred high accuracy request also
	 * accepts coarse fixes.
	 */
	private final int ACCURACY_CRITERIA_HIGH_PREFERRED_SWITCH_TO_ACCURACY_CRITERIA_LOW_TIME = 5000; // 5sec

    /**
     * Any reason other than permission denied only sets the cancelled flag, so the request ends
     * without telling the listener.
     */
    public static final int LOCATION_REQUEST_CANCELLED_NO_RELEVANT_REASON = 0;

    public static final int LOCATION_REQUEST_CANCELLED_PERMISSION_DENIED = 1;

    /**
     * Shares the value 0 with other constants, so listeners tell errors apart only by which
     * callback they get.
     */
    public static final int LOCATION_REQUEST_ERROR_TIMEOUT = 0;

    public static final int LOCATION_REQUEST_ERROR_NO_SENSORS = 1;

    public static final int LOCATION_DATA_DELIVERED_ONCE = 0;

    public static final int LOCATION_DATA_DELIVERED_PERMANENTLY = 1;

	private static NewLocationHelper mInstance;
    /**
     * One cached fix per source, written by onLocationChanged and read by getLocation; being
     * static, they outlive any one instance.
     */
    private static Location mGPSBasedLocation;
    private static Location mNetBasedLocation;
    private static Location mFusedBasedLocation;
	/**
	 * A cached fix older than this is ignored by getLocation.
	 */
	private static final long LAST_LOCATION_VALID_TIME = 1 * (60 * 1000); // 1 minute
	/**
	 * Used when requestLocation gets a timeout of zero or less.
	 */
	private static long LOCATION_REQUEST_TIMEOUT = 30 * 1000; // 30sec
	private ArrayList<MyLocationRequest> mLocationRequests;
	/**
	 * True while a permission dialog is open. It stops a second dialog and pushes the deadlines in
	 * performRequest forward.
	 */
	private boolean mWaitingForPermissionToBeGrantedOdDenied;

	// Min Time/Distance between location updates
	private static final long MINIMUM_TIME_BETWEEN_UPDATE = 1000; // milliseconds
	/**
	 * Applies only to GPS updates; network updates are requested with no time or distance limit.
	 */
	private static final long MINIMUM_DISTANCECHANGE_FOR_UPDATE = 3; // meters

	/**
	 * @return Instance of NewLocationHelper
	 */
	public static NewLocationHelper getInstance() {
		// Also builds a new instance when the static manager is null, which drops the old request
		// list.
		if (mInstance == null || mLocationManager == null)
			mInstance = new NewLocationHelper();
		return mInstance;
	}

	/**
	 * 
	 * Private constructor, use {@link #getInstance()}.
     */
	private NewLocationHelper() {
		mLocationRequests = new ArrayList<MyLocationRequest>();
        mLocationManager = (LocationManager) LantetoApplication.getComponent().context().getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
		if (DeviceUtils.isGooglePlayServiceAvailable()) {
			mGoogleApiClient = new GoogleApiClient.Builder(LantetoApplication.getComponent().context().getApplicationContext())
					.addApi(LocationServices.API).
					addConnectionCallbacks(this).
					addOnConnectionFailedListener(this).build();
		}
	}

	/**
	 * 
	 * Determine if GPS or NetWork Locationmanager is active
	 * 
	 * @return true when GPS or NetWork Locationmanager is activated
	 */
	public boolean isLocationEnabled() {
		// Network only counts when the manager exists; the fused provider is not checked here.
		if (isGPSEnabled()
				|| (mLocationManager != null && mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))) {
			return true;
		}

		return false;
	}

	/**
	 * 
	 * Determine if GPS Locationmanager is active
	 * 
	 * @return true when GPS Locationmanager is activated
	 */
	public boolean isGPSEnabled() {
        return mLocationManager != null && mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

	/**
	 * 
	 * Gets the current location of the user. If the app is not in possession of
	 * a valid location, a call to this method would return null.
	 * 
	 * @param highAccuracy
	 *            If true, network and fused locations are only returned when
	 *            they are accurate enough.
	 * @return The current location of the user
	 */
	public Location getLocation(boolean highAccuracy) {
		// Sources are tried in order GPS, network, fused, and the first fix younger than one
		// minute wins. GPS is never filtered by accuracy. For example, a GPS fix 70 s old is
		// skipped, and a network fix 20 s old with 15 m accuracy is returned only when
		// highAccuracy is false, because 15 > 10.
		if (mGPSBasedLocation != null) {
			if (System.currentTimeMillis() - mGPSBasedLocation.getTime() < LAST_LOCATION_VALID_TIME) {
				return mGPSBasedLocation;
			}
		}

		if (mNetBasedLocation != null
				&& (!highAccuracy || mNetBasedLocation.getAccuracy() <= ACCURACY_CRITERIA_HIGH_MAX_ACCURACY)) {
			if (System.currentTimeMillis() - mNetBasedLocation.getTime() < LAST_LOCATION_VALID_TIME) {
				return mNetBasedLocation;
			}
		}

		if (mFusedBasedLocation != null
				&& (!highAccuracy || mFusedBasedLocation.getAccuracy() <= ACCURACY_CRITERIA_HIGH_MAX_ACCURACY)) {
			if (System.currentTimeMillis() - mFusedBasedLocation.getTime() < LAST_LOCATION_VALID_TIME) {
				return mFusedBasedLocation;
			}
		}

		return null;
	}

	/**
	 * This will acquire a new location for the user and pass it over to the
	 * OnLocationChangeListener. The call will be canceled after the specified
	 * time in ms and pass a {@code LOCATION_REQUEST_ERROR_TIMEOUT} to the
	 * {@code ListenerInterface}. If the user is not granting location access, a
	 * {@code LOCATION_REQUEST_CANCELLED_PERMISSION_DENIED} will be passed. This
	 * request will use all previously gathered as well as new locations.
	 * 
	 * @param activity
	 *            Activity used to ask for the location permission
	 * @param onLocationReceiveListener
	 *            Listener used to deliver the new location
	 * @param accuracyCriteria
	 *            One of the ACCURACY_CRITERIA_* values
	 * @param timeoutInMilliseconds
	 *            Time when the Request will timeout
	 * @param locationDataDeliveryState
	 *            One of the LOCATION_DATA_DELIVERED_* values
	 * 
	 */
	public synchronized void requestLocation(BaseFragmentActivityWeakReference activity,
			final OnLocationChangeListener onLocationReceiveListener, final int accuracyCriteria,
			long timeoutInMilliseconds, final int locationDataDeliveryState) {

		// Cancels any earlier request of this listener, so its thread stops and posts nothing to
		// the listener.
		cancelRequest(onLocationReceiveListener);

		boolean hasHighAccuracy = accuracyCriteria == ACCURACY_CRITERIA_HIGH
                || accuracyCriteria == ACCURACY_CRITERIA_HIGH_PREFERRED;
		// Both high criteria start with the strict filter here; the fallback to coarse fixes
		// happens only in performRequest.
		Location location = getLocation(hasHighAccuracy);
		if (location != null) {
            onLocationReceiveListener.onLocationChanged(location);
			// A permanent request goes on after the cached fix, so the listener may get that same
			// fix again from the request thread.
			if (locationDataDeliveryState == LOCATION_DATA_DELIVERED_ONCE) {
				return;
			}
		}

		// Reported only when neither GPS nor network is enabled and no cached fix ended a one-time
		// request.
		if (!isLocationEnabled()) {
            onLocationReceiveListener.onLocationError(LOCATION_REQUEST_ERROR_NO_SENSORS);
			return;
		}

		if (timeoutInMilliseconds <= 0) {
			timeoutInMilliseconds = LOCATION_REQUEST_TIMEOUT;
		}

		final boolean permissionGranted = ContextCompat.checkSelfPermission(LantetoApplication.getComponent().context().getApplicationContext(),
				Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
		// If the permission is missing and the activity is not accessible, neither branch runs.
		// The request is still queued and waits until it times out.
		if (activity.isActivityAccessible() && !permissionGranted) {
			// Only the first caller opens the dialog; later callers wait for the same answer.
			if (!mWaitingForPermissionToBeGrantedOdDenied) {
                activity.get().requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, Permissions.ACCESS_FINE_LOCATION_PERMISSION_REQUEST_CODE, this);
            }
			mWaitingForPermissionToBeGrantedOdDenied = true;
		} else if (permissionGranted) {
            startLocationUpdates();
        }

		// The request is queued even while waiting for permission; its thread starts at once from
		// the constructor.
		MyLocationRequest request = new MyLocationRequest(onLocationReceiveListener, accuracyCriteria, timeoutInMilliseconds, locationDataDeliveryState);
		mLocationRequests.add(request);
		return;
	}

	/**
	 * Each source is started only when it is available, so a device without Play Services uses
	 * LocationManager alone.
	 */
	private void startLocationUpdates() {
		if (mLocationManager != null && mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MINIMUM_TIME_BETWEEN_UPDATE,
                    MINIMUM_DISTANCECHANGE_FOR_UPDATE, this);
        }

		if (mLocationManager != null && mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
        }

		// Connecting is skipped when already connected or connecting; fused updates begin in
		// onConnected.
		if (mGoogleApiClient != null && !mGoogleApiClient.isConnected() && !mGoogleApiClient.isConnecting()) {
            mGoogleApiClient.connect();
        }
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		switch (requestCode) {
		   // An empty result array, as on a cancelled dialog, counts as denied.
		   case Permissions.ACCESS_FINE_LOCATION_PERMISSION_REQUEST_CODE: {
            // If request is cancelled, the result arrays are empty.
               if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				   LogWrapper.d("NewLocationHelper", "Permission granted");
				   startLocationUpdates();
               } else {
                 LogWrapper.d("NewLocationHelper","Permission denied");
                 cancelAllRequestsOnPermissionDenied();
               }
            // Cleared in both cases, so a later requestLocation may ask again.
            mWaitingForPermissionToBeGrantedOdDenied = false;
            break;
         }
        }
    }

	public synchronized void cancelRequest(OnLocationChangeListener onLocationReceiveListener) {
		for (MyLocationRequest locationRequest : mLocationRequests) {
			// Listeners are matched with equals, not identity.
			if (locationRequest != null && locationRequest.getOnLocationReceiveListener().equals(onLocationReceiveListener)) {
                locationRequest.cancel(-1);
            }
        }
	}

	/**
	 * The flagged requests end on their own threads, which post the permission error and then
	 * remove themselves.
	 */
	private synchronized void cancelAllRequestsOnPermissionDenied() {
		for (MyLocationRequest locationRequest : mLocationRequests) {
			if (locationRequest != null) {
                locationRequest.cancel(LOCATION_REQUEST_CANCELLED_PERMISSION_DENIED);
            }
        }
	}

	/**
	 * Called by each request thread as its last step.
	 */
	private synchronized void removeLocationRequest(
			MyLocationRequest locationRequest) {
		mLocationRequests.remove(locationRequest);
		// Updates stop only once no request is left. The disconnect runs only when a Google API
		// client exists.
		if (mLocationRequests.isEmpty()) {
			if (mGoogleApiClient != null) {
				mGoogleApiClient.disconnect();
			}
			if(mLocationManager != null) {
                mLocationManager.removeUpdates(this);
            }
		}
	}

    private class MyLocationRequest {

        /**
         * new Handler() binds to the Looper of the thread that calls requestLocation, so the
         * listener is called back on that thread.
         */
        final Handler mHandler = new Handler();
        private OnLocationChangeListener mOnLocationChangeListener;
        private long mTimeOutInMilliseconds;
        private int mLocationDataDeliveryState;
        private int mRequestedAccuracyCriteria;
        private int mActualAccuracyCriteria;
        private boolean mRequestCancelled;
        private boolean mPermissionDenied;
        private Location mLatestLocation;
        private boolean mHasTimedOut;

        public MyLocationRequest(OnLocationChangeListener onLocationChangeListener, int requestedAccuracyCriteria,
                                 long timeOutInMilliseconds, int locationDataDeliveryState) {
            mOnLocationChangeListener = onLocationChangeListener;
            mRequestedAccuracyCriteria = requestedAccuracyCriteria;
            mTimeOutInMilliseconds = timeOutInMilliseconds;
            mLocationDataDeliveryState = locationDataDeliveryState;
            mRequestCancelled = false;
            // Polling runs off the calling thread because performRequest sleeps in a loop.
            Thread thread = new Thread() {
                @Override
                public void run() {
                    startRequestingLocation();
                }
            };
            thread.start();
        }

        /**
         * A one-time request runs one round. A permanent one repeats rounds with 500 ms pauses
         * until cancelled, and each round may post a fix or a timeout error.
         */
        private void startRequestingLocation() {
            do {
                performRequest();
                if (mLocationDataDeliveryState != LOCATION_DATA_DELIVERED_ONCE && !mRequestCancelled) {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                        }
                }
            } while(mLocationDataDeliveryState != LOCATION_DATA_DELIVERED_ONCE && !mRequestCancelled);
            removeLocationRequest(this);
        }

        /**
         * Deadlines are set fresh each round. Example: a preferred high accuracy request with a 30
         * s timeout waits 5 s for a fix of 10 m or better, then takes any fix under one minute
         * old, and gives up after 30 s.
         */
        private void performRequest() {
            mPermissionDenied = false;
            mActualAccuracyCriteria = mRequestedAccuracyCriteria;
            long switchFallbackTime = System.currentTimeMillis() + ACCURACY_CRITERIA_HIGH_PREFERRED_SWITCH_TO_ACCURACY_CRITERIA_LOW_TIME;
            long timeOutTime = System.currentTimeMillis() + mTimeOutInMilliseconds;
            while (true) {
                // The filter is re-evaluated every pass, so the switch to ACCURACY_CRITERIA_LOW
                // takes effect on the next poll.
                mLatestLocation = getLocation(mActualAccuracyCriteria == ACCURACY_CRITERIA_HIGH || mActualAccuracyCriteria == ACCURACY_CRITERIA_HIGH_PREFERRED);
                if (mLatestLocation != null) {
                    break;
                } else {
                    // Checked only when no fix was found, so a fix found after the deadline is
                    // still delivered.
                    mHasTimedOut = System.currentTimeMillis() > timeOutTime ? true : false;
                    if (mHasTimedOut || mRequestCancelled || mPermissionDenied) {
                        break;
                    }
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                }
                // While the dialog is open both deadlines keep moving, so the countdown starts
                // once the user answers.
                if (mWaitingForPermissionToBeGrantedOdDenied) {
                    switchFallbackTime = System.currentTimeMillis() + ACCURACY_CRITERIA_HIGH_PREFERRED_SWITCH_TO_ACCURACY_CRITERIA_LOW_TIME;
                    timeOutTime = System.currentTimeMillis() + mTimeOutInMilliseconds;
                }
                if (mActualAccuracyCriteria == ACCURACY_CRITERIA_HIGH_PREFERRED
                        && System.currentTimeMillis() > switchFallbackTime) {
                    mActualAccuracyCriteria = ACCURACY_CRITERIA_LOW;
                }
            }
            // The outcome is read when the Runnable runs, not when it is posted, so a cancel in
            // between suppresses the delivery.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mRequestCancelled) {
                        // A cancel for any other reason posts nothing. After the permission error
                        // the listener is cleared and gets no more calls.
                        if (mPermissionDenied) {
                            mOnLocationChangeListener.onLocationError(LOCATION_REQUEST_CANCELLED_PERMISSION_DENIED);
                            mOnLocationChangeListener = null;
                        }
                    } else {
                        if (mLatestLocation != null) {
                            mOnLocationChangeListener.onLocationChanged(mLatestLocation);
                        } else if (mHasTimedOut) {
                            mOnLocationChangeListener.onLocationError(LOCATION_REQUEST_ERROR_TIMEOUT);
                        }
                    }
                }
            });
        }

        public OnLocationChangeListener getOnLocationReceiveListener() {
            return mOnLocationChangeListener;
        }

        public void cancel(int reason) {
            switch (reason) {
                case LOCATION_REQUEST_CANCELLED_NO_RELEVANT_REASON:
                    break;
                case LOCATION_REQUEST_CANCELLED_PERMISSION_DENIED:
                    mPermissionDenied = true;
                    break;
            }
            mRequestCancelled = true;
        }

    }

    /**
     * Listener Interface for getting the Location
     */
	public interface OnLocationChangeListener {
		void onLocationChanged(Location loc);

		void onLocationError(int errorType);
	}

	/**
	 * Serves both the platform and the Play Services listener, since they share this signature.
	 * Fixes from other providers are dropped, and fused fixes are kept only when a client exists.
	 */
	@Override
	public void onLocationChanged(Location location) {
        if (LocationManager.GPS_PROVIDER.equalsIgnoreCase(location.getProvider())) {
            mGPSBasedLocation = location;
        } else if (LocationManager.NETWORK_PROVIDER.equalsIgnoreCase(location.getProvider())) {
            mNetBasedLocation = location;
        } else if (mGoogleApiClient != null && FUSED_PROVIDER.equalsIgnoreCase(location.getProvider())) {
            mFusedBasedLocation = location;
        }
    }

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {

	}

	@Override
	public void onConnected(Bundle bundle) {
		// Asks for high accuracy fused fixes about once per second; they arrive in
		// onLocationChanged.
		LocationRequest locationRequest = LocationRequest.create();
		locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		locationRequest.setInterval(MINIMUM_TIME_BETWEEN_UPDATE);
		LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, locationRequest, this);
    }

	@Override
	public void onConnectionSuspended(int i) {

	}

}
