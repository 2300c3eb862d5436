/*
 * Keeps one process-wide monitor that turns raw sensor readings into smoothed linear acceleration
 * and fills in a speed for location fixes that lack one. It forwards the results to registered
 * SensorListener and LocationUpdateListener instances. setContext must run before any add, remove
 * or stop call, since those use the managers it fetches. Each kind registers with its system
 * service when its first listener is added and unregisters when its last one is removed.
 */
package pl.com.evviria.carassistant.engine;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import java.util.List;
import java.util.Vector;

import pl.com.evviria.carassistant.engine.model.SpeedEstimator;
import pl.com.evviria.carassistant.flags.AppFlags;
import pl.com.evviria.carassistant.util.Formatter;

/**
 * Component that monitors various phone sensors for read data and provides them to interested
 * listeners.
 */
public final class SensorLocationMonitor implements SensorEventListener, LocationListener {

	static SensorLocationMonitor instance;

    private SensorLocationMonitor() {
	}

	public static SensorLocationMonitor getInstance() {
		if (instance == null) {
			instance = new SensorLocationMonitor();
		}
		return instance;
	}
	
	private SensorManager sensorManager;
	private LocationManager locationManager;
	/**
	 * Holds the last accuracy reported through onAccuracyChanged; it is passed unchanged with
	 * every acceleration event.
	 */
	private int accuracy;
	// gravity vector
	private float smoothedValues[] = new float[3];
	// linear acceleration vector
	private float linearAcceleration[] = new float[3];

    private long nanoTime = System.nanoTime();
	
	/**
	 * Handles incoming sensor events and reports to interested listeners.
	 */
    @Override
	public final void onSensorChanged(SensorEvent e) {
        // Listeners get wall-clock milliseconds, while the filter's rate estimate uses
        // System.nanoTime.
        final long timestamp = System.currentTimeMillis();

		if (e.sensor.getType() == Sensor.TYPE_LINEAR_ACCELERATION) {
            final float[] inValue = e.values;
            final float[] outValue = linearAcceleration;
			nanoTime = System.nanoTime();
			// The update rate is averaged over every event since the instance was created. Because
			// sampleCount++ yields the count before this event, the first event gives Hz 0, dT
			// infinite and alpha 0, which passes the input straight through.
			final float tick = (nanoTime - startNanos) / 1000000000.0f;
			final float Hz = sampleCount++ / tick; // average update rate 
            final float dT = 1.0f / Hz; // average interval between events
            // With 0.297 s as the time constant, an average of 5 events per second gives dT 0.2
            // and alpha 0.297 / 0.497 ≈ 0.60. Each new reading then contributes about 40%.
            alpha = 0.297f / (dT + 0.297f); // filter constant

			// Smooth the linear acceleration with a low-pass filter.
            outValue[0] = alpha * outValue[0] + (1 - alpha) * inValue[0];
            outValue[1] = alpha * outValue[1] + (1 - alpha) * inValue[1];
            outValue[2] = alpha * outValue[2] + (1 - alpha) * inValue[2];

		} else {
	        // alpha is calculated as t / (t + dT)
	        // with t, the low-pass filter's time-constant
	        // and dT, the event delivery rate
	        final float alpha = 0.8f;
	
	        // For the plain accelerometer, a fixed 0.8 low-pass keeps an estimate of gravity, and
	        // subtracting it leaves linear acceleration. Starting from zero, a resting z reading
	        // of 9.81 first gives gravity 1.962 and linear 7.848, so early values still include
	        // gravity until the estimate settles.
	        smoothedValues[0] = alpha * smoothedValues[0] + (1 - alpha) * e.values[0];
	        smoothedValues[1] = alpha * smoothedValues[1] + (1 - alpha) * e.values[1];
	        smoothedValues[2] = alpha * smoothedValues[2] + (1 - alpha) * e.values[2];

	        linearAcceleration[0] = Formatter.roundToPrecision(e.values[0] - smoothedValues[0]);
	        linearAcceleration[1] = Formatter.roundToPrecision(e.values[1] - smoothedValues[1]);
	        linearAcceleration[2] = Formatter.roundToPrecision(e.values[2] - smoothedValues[2]);
		}

		if (AppFlags.debuggable) {
            Log.v("DriveAssistantSensors", "acceleration changed: " +
                    linearAcceleration[0] + ", " + linearAcceleration[1] + ", " + linearAcceleration[2]);
        }

		for (SensorListener listener : accelListeners) {
			// Every listener receives the same linearAcceleration array, and the next event
			// overwrites it in place.
			listener.onSensorData(linearAcceleration, accuracy, timestamp);
		}
	}

	private long sampleCount = 0;

    private float alpha = 0;

    private long startNanos = System.nanoTime();

    private SpeedEstimator speedEstimator = new SpeedEstimator();

	/**
	 * Handles incoming location updates and reports to interested listeners.
	 */
    @Override
	public final void onLocationChanged(final Location location) {
        // When the provider supplies no speed, SpeedEstimator derives one from the fixes it has
        // seen. That speed is written into the Location before any listener sees it.
        if (!location.hasSpeed()) {
            speedEstimator.addLocation(location);
            location.setSpeed(speedEstimator.getSpeed());
        }

		if (AppFlags.debuggable) {
            Log.v("DriveAssistantSensors", "location changed: " + location.getLatitude() + "," + location.getLongitude());
        }

		for (LocationUpdateListener listener : locationListeners) {
			listener.onLocationChanged(location);
		}
	}

    @Override
	public final void onProviderDisabled(String provider) {
	}

    @Override
	public final void onProviderEnabled(String provider) {
	}

    @Override
	public final void onStatusChanged(String provider, int status, Bundle extras) {
	}

    @Override
	public final void onAccuracyChanged(Sensor sensor, int accuracy) {
		this.accuracy = accuracy;
	}

    /**
     * Initializes monitor with service context capable of retrieving system wide sensor services.
     * @param context service context
     */
	public final void setContext(Context context) {
		this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

    /**
     * Unregisters this monitor from both location and sensor updates.
     */
	public final void stop() {
		stopLocationUpdates();
		stopSensorUpdates();
	}

	private void stopLocationUpdates() {
		locationManager.removeUpdates(this);
	}

	private void stopSensorUpdates() {
		sensorManager.unregisterListener(this);
	}

    List<SensorListener> accelListeners = new Vector<SensorListener>();
	public final void addAccelListener(SensorListener listener) {
		if (accelListeners.isEmpty()) {
			// Adding the first listener triggers registration. The linear-acceleration sensor is
			// preferred, and the raw accelerometer is registered instead when the device lists
			// none or registration returns false. onSensorChanged tells the two apart by sensor
			// type.
			if (sensorManager.getSensorList(Sensor.TYPE_LINEAR_ACCELERATION).isEmpty()
                || !sensorManager.registerListener(this,
						sensorManager.getSensorList(Sensor.TYPE_LINEAR_ACCELERATION).get(0),
						SensorManager.SENSOR_DELAY_NORMAL)) {
                // fallback
				sensorManager.registerListener(this, sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER)
						.get(0), SensorManager.SENSOR_DELAY_NORMAL);
			}
		}
		accelListeners.add(listener);
	}

	public final void removeAccelListener(SensorListener listener) {
		accelListeners.remove(listener);
		// Removing the last listener unregisters this monitor from every sensor.
		if (accelListeners.isEmpty()) {
			stopSensorUpdates();
		}
	}

	List<LocationUpdateListener> locationListeners = new Vector<LocationUpdateListener>();

	public final void addLocationListener(LocationUpdateListener listener) {
		if (locationListeners.isEmpty()) {
			// GPS updates are requested with zero minimum time and distance, so every fix is
			// delivered.
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
		}
		locationListeners.add(listener);
	}

	public final void removeLocationListener(LocationUpdateListener listener) {
		locationListeners.remove(listener);
		if (locationListeners.isEmpty()) {
			stopLocationUpdates();
		}
	}
}
