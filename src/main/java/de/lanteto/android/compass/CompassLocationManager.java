/*
 * Turns GPS fixes and compass sensor readings into a distance and a relative angle toward one
 * fixed destination, and pushes them to one listener. start registers for location updates from
 * NewLocationHelper and, when GPS is on, for accelerometer, gravity and magnetometer events; stop
 * cancels both. Each new fix (onLocationChanged) and each new heading (updateDirection, called
 * from the sensor listener) runs calculateAndReport. That method reports nothing until a fix
 * exists, and it sends the invalid angle until a heading exists. The status moves from waiting to
 * delivering on the first report and back to the no-fix state on a location error, so the listener
 * hears each transition once.
 */
package de.lanteto.android.compass;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;

import de.lanteto.android.app.BaseFragmentActivityWeakReference;
import de.lanteto.android.app.LantetoApplication;
import de.lanteto.android.location.NewLocationHelper;

/**
 * 
 * Wraps sensors and location updates and calculates distance and angle to a destination. 
 *
 */
public class CompassLocationManager implements NewLocationHelper.OnLocationChangeListener {
    /**
     * Sent as the angle while no heading has been computed; as a float it is -2147483648.
     */
    public static final int COMPASS_ANGLE_IS_INVALID_VALUE = Integer.MIN_VALUE;
    public static final int DISTANCE_IS_INVALID_VALUE = -1;
    /**
     * These three codes go to dataAvailability once per start: 0 when GPS is off, 1 with GPS and
     * usable compass sensors, 2 with GPS but no usable sensor set.
     */
    public static final int DISTANCE_AND_COMPASS_AVAILABLE = 1;
    public static final int DISTANCE_AND_COMPASS_UNAVAILABLE = 0;
    public static final int ONLY_DISTANCE_AVAILABLE = 2;
    
    /**
     * Status codes sent through onStatusChanged; calculateAndReport switches to delivering from
     * either of the two waiting states.
     */
    public static final int STATUS_WAITING_FOR_DATA = 0;
    public static final int STATUS_DELIVERING_DATA = 1;
    public static final int STATUS_NO_VALID_GPS_COORDINATE_RECEIVED_BUT_GO_ON_WAITING = 2;

    private Location mCurrentLocation;
    private Location mDestinationLocation;
    private int mCurrentStatus;

    /**
     * onLocationUpdate receives the distance in meters from Location.distanceTo and an angle in
     * degrees, from 0 up to 360, measured clockwise from the device heading to the destination, or
     * the invalid angle.
     */
    public interface OnLocationUpdateListener {
        public void onLocationUpdate(double distance, float angle);
        public void onStatusChanged(int status);
        public void dataAvailability(int status);
    }

    private SensorManager mSensorManager;
    private OnLocationUpdateListener mOnLocationUpdateListener;
    /**
     * Null until the first sensor heading arrives. While null, calculateAndReport sends
     * the invalid angle.
     */
    private Float mCurrentOrientation;
    private SensorEventListener mSensorListener;

    /**
     * Smoothed by lowPass on each event; all three arrays start at zero, so the first readings
     * ramp up from zero.
     */
    private float mGravitySensorData[];
    private float mAccelerometerData[];
    private float mMagnetometerData[];

    /**
     * Output buffers reused on every sensor event: a 3x3 rotation matrix and the azimuth, pitch,
     * roll triple.
     */
    private float mRotationMatrix[];
    private float mOrientation[];
    
    private BaseFragmentActivityWeakReference mBaseFragmentActivityWeakReference;

    public CompassLocationManager(BaseFragmentActivityWeakReference baseFragmentActivityWeakReference) {
        mOnLocationUpdateListener = null;
        mCurrentOrientation = null;
        mGravitySensorData = new float[3];
        mAccelerometerData = new float[3];
        mMagnetometerData = new float[3];
        mRotationMatrix = new float[9];
        mOrientation = new float[3];
        mBaseFragmentActivityWeakReference = baseFragmentActivityWeakReference;
        mSensorManager = (SensorManager) LantetoApplication.getComponent().context().getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
        mSensorListener = createSensorListener();
    }

    /**
     * Receiving location data starts here
     * @param entryLongitude The entryLongitude that specified the destination
     * @param entryLatitude The entryLatitude that specified the destination
     */
    public void start(double entryLongitude, double entryLatitude, OnLocationUpdateListener onLocationUpdateListener) {
        // The listener is used right away here and later by onLocationError without a check, so it
        // must be non-null and start must come before any location callback.
        mOnLocationUpdateListener = onLocationUpdateListener;

        // GPS is checked first; when it is off the sensors are not registered at all, yet the
        // location request below is still made.
        if(!NewLocationHelper.getInstance().isGPSEnabled()) {
            mOnLocationUpdateListener.dataAvailability(DISTANCE_AND_COMPASS_UNAVAILABLE);
        } else
        if (!startSensorUpdates()) {
            mOnLocationUpdateListener.dataAvailability(ONLY_DISTANCE_AVAILABLE);
        } else {
            mOnLocationUpdateListener.dataAvailability(DISTANCE_AND_COMPASS_AVAILABLE);
        }
        
        // Reset on each start so that the next report fires onStatusChanged again.
        mCurrentStatus = STATUS_WAITING_FOR_DATA;
        mDestinationLocation = new Location("custom_provider");
        mDestinationLocation.setLongitude(entryLongitude);
        mDestinationLocation.setLatitude(entryLatitude);
          
        // Registers this object for continuous high-accuracy updates; results arrive through
        // onLocationChanged and onLocationError.
        NewLocationHelper.getInstance().requestLocation(mBaseFragmentActivityWeakReference, this, NewLocationHelper.ACCURACY_CRITERIA_HIGH, -1L, NewLocationHelper.LOCATION_DATA_DELIVERED_PERMANENTLY);
    }

    public void stop() {
        NewLocationHelper.getInstance().cancelRequest(this);
        mSensorManager.unregisterListener(mSensorListener);
    }

    private boolean startSensorUpdates() {
        // Unregistering first keeps repeated start calls from stacking registrations.
        mSensorManager.unregisterListener(mSensorListener);
        
        final boolean accelerometerRegistered = mSensorManager.registerListener(mSensorListener
            , mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
            , SensorManager.SENSOR_DELAY_NORMAL);
        final boolean gravityRegistered = mSensorManager.registerListener(mSensorListener
            , mSensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY)
            , SensorManager.SENSOR_DELAY_NORMAL);
        final boolean magnetometerRegistered = mSensorManager.registerListener(mSensorListener
            , mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)
            , SensorManager.SENSOR_DELAY_NORMAL);
        // A heading needs the magnetometer plus either gravity or accelerometer. getDefaultSensor
        // gives null for a missing sensor and registration then fails, so a device without a
        // magnetometer reports only distance.
        return (accelerometerRegistered || gravityRegistered) && magnetometerRegistered;
    }

    @Override
    public void onLocationError(int errorcode) {
        // Dropping the fix stops calculateAndReport from reporting until a new fix arrives, and
        // the changed status makes the next report switch back to delivering.
        mCurrentLocation = null;
        mCurrentStatus = STATUS_NO_VALID_GPS_COORDINATE_RECEIVED_BUT_GO_ON_WAITING;
        mOnLocationUpdateListener.onStatusChanged(mCurrentStatus);
    }

    @Override
    public void onLocationChanged(Location location) {
        // The fix is copied into this object's own Location, which is created once and overwritten
        // afterwards, so the caller's instance is not kept.
        if (mCurrentLocation == null) {
            mCurrentLocation = new Location(location);
        } else {
            mCurrentLocation.set(location);
        }
        calculateAndReport();
    }

    private void updateDirection(float direction) {
        mCurrentOrientation = Float.valueOf(direction);
        calculateAndReport();
    }

    // Calculate distance and angle to the destination and report them to the listener
    private void calculateAndReport() {
        if (mCurrentLocation != null) {
            // location known, calculate distance
            final double distance = mCurrentLocation.distanceTo(mDestinationLocation);

            float angle = COMPASS_ANGLE_IS_INVALID_VALUE;
            // orientation known?
            if (mCurrentOrientation != null) {
                // calculate angle to destination
                final float rotation = mCurrentOrientation.floatValue() + ((mCurrentOrientation < 0) ? 360.0f : 0.0f);
                float direction = mCurrentLocation.bearingTo(mDestinationLocation);
                if (direction < 0) {
                    direction = 360 + direction;
                }
                // Example: bearing 90 and heading 30 give 60, so the destination lies 60 degrees
                // clockwise of where the device points; bearing -45 becomes 315, and with heading
                // 350 the difference -35 wraps to 325.
                angle = direction - rotation;
                if (angle < 0) {
                    angle += 360;
                }
            }

            if (mOnLocationUpdateListener != null) {
                
                // onStatusChanged fires only on the transition into delivering, not on every
                // update.
                if (mCurrentStatus == STATUS_WAITING_FOR_DATA || mCurrentStatus == STATUS_NO_VALID_GPS_COORDINATE_RECEIVED_BUT_GO_ON_WAITING) {
                    mCurrentStatus = STATUS_DELIVERING_DATA;
                    mOnLocationUpdateListener.onStatusChanged(mCurrentStatus);
                }
                
                mOnLocationUpdateListener.onLocationUpdate(distance, angle);
            }
        }
    }

    // Sensor listener
    private SensorEventListener createSensorListener() {
        return new SensorEventListener() {
            @Override
            public void onSensorChanged(final SensorEvent event) {
                switch (event.sensor.getType()) {
                case Sensor.TYPE_GRAVITY:
                    mGravitySensorData = lowPass(event.values, mGravitySensorData);
                    break;
                case Sensor.TYPE_ACCELEROMETER:
                    mAccelerometerData = lowPass(event.values, mAccelerometerData);
                    break;
                case Sensor.TYPE_MAGNETIC_FIELD:
                    // Magnetometer values are taken unsmoothed; clone gives this object a separate
                    // array.
                    mMagnetometerData = event.values.clone();
                    break;
                default:
                    return;
                }

                // Stays -1 when neither rotation matrix can be built, which suppresses the heading
                // update. While no gravity event has arrived, that array is still zero,
                // getRotationMatrix returns false and the accelerometer branch is tried instead.
                int currentOrientation = -1;
                // Rotation matrix based on current readings from gravity sensor,
                // falling back to the accelerometer
                if (SensorManager.getRotationMatrix(mRotationMatrix
                    , null
                    , mGravitySensorData
                    , mMagnetometerData)) {
                    // Express the updated rotation matrix as three orientation
                    // angles
                    final float[] orientation = SensorManager.getOrientation(mRotationMatrix
                        , mOrientation);
                    // The azimuth from getOrientation is in radians, from -pi to pi; adding 360
                    // before the int cast and the modulo maps, for example, -90.4 degrees to 269.
                    currentOrientation = (int) (360.0 + Math.toDegrees(orientation[0])) % 360;
                } else if (SensorManager.getRotationMatrix(mRotationMatrix
                ,null 
                ,mAccelerometerData
                ,mMagnetometerData)) {
                    final float[] orientation = SensorManager.getOrientation(mRotationMatrix
                        , mOrientation);
                    currentOrientation = (int) (360.0 + Math.toDegrees(orientation[0])) % 360;
                }
                // A heading is reported only when a rotation matrix could be computed.
                if (currentOrientation >= 0) {
                    updateDirection(currentOrientation);
                }
            }

            @Override
            public void onAccuracyChanged(final Sensor sensor, final int accuracy) {
            }
        };
    }

    // Smoothing algorithm
    private float[] lowPass(final float[] input, final float[] output) {
        // Exponential smoothing: each component moves 30 percent toward the new reading, so a
        // previous 0 and an input of 10 give 3, then 5.1 after a second input of 10.
        final float ALPHA = 0.3f;
        // The previous array is updated in place and returned, and the input becomes the state
        // only when the previous array is null. The loop runs over the stored length, so the input
        // needs at least that many values.
        float[] lastValues = output;
        if (lastValues != null) {
            for (int i = 0; i < lastValues.length; i++) {
                lastValues[i] = lastValues[i] + ALPHA * (input[i] - lastValues[i]);
            }
            return lastValues;
        }
        return input;
    }
}
