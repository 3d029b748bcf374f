/*
 * Base fragment that listens for orientation sensor events and location fixes, and keeps the
 * latest coordinates in the compass preferences. onCreate asks both the GPS and network providers
 * for updates and seeds the preferences with the last known fix. onResume registers the
 * orientation sensor, and asks for location updates again if onPause or onStop dropped them;
 * onPause unregisters the sensor. The sensor callbacks do nothing here, so subclasses override
 * them and call super; for locations, the super call saves each fix.
 */
package vn.prirovia.apps.smart.compass.base;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import vn.prirovia.apps.smart.compass.weather.service.WeatherUtils;

public class SensorLocationFragment
        extends Fragment
        implements SensorEventListener, LocationListener {

	/**
	 * Set in onCreate from getActivity(), so it is null before then; subclasses and
	 * MapReadyCallback read it.
	 */
	public Context context;
	private static final String tag = SensorLocationFragment.class.getSimpleName();
	private SensorManager sensorManager;
	private LocationManager locationManager;

	/**
	 * Writes only when both coordinates are nonzero, so a fix such as (0.0, 105.8) leaves the
	 * stored pair unchanged.
	 */
	private void saveLocation(double lat, double lng) {
		if (lat != 0 && lng != 0) {
			WeatherUtils
					.putFloatPref(context, "vn.prirovia.apps.smart.compass_preferences",
							"vn.prirovia.apps.smart.compass_preferences.location.lat",
							lat);
			WeatherUtils
					.putFloatPref(context, "vn.prirovia.apps.smart.compass_preferences",
							"vn.prirovia.apps.smart.compass_preferences.location.lng",
							lng);
		}
	}

	// region Sensor and Location events
	public void onSensorChanged(SensorEvent event) {

	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = getActivity();
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

		// Both providers report to this same listener, at most about once every 60000 ms and only
		// after 10 m of movement.
		locationManager.requestLocationUpdates(
				LocationManager.GPS_PROVIDER,
				60000L,
				10.0F,
				this);

		locationManager.requestLocationUpdates(
				LocationManager.NETWORK_PROVIDER,
				60000L,
				10.0F,
				this);

		if (locationManager != null) {
			// Prefers the network provider's last fix and falls back to GPS; if neither has one,
			// the preferences keep their earlier values.
			Location loc = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (loc == null) {
				loc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			}
			if (loc != null) {
				saveLocation(loc.getLatitude(), loc.getLongitude());
			}
		}

	}

	public void onResume() {
		super.onResume();
		// Register for sensor updates.
		sensorManager
				.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
						SensorManager.SENSOR_DELAY_GAME);
		// Ask again for the location updates that onPause() or onStop() dropped.
		if (locationManager == null) {
			locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 60000L, 10.0F, this);
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 60000L, 10.0F, this);
		}
	}

	public void onPause() {
		sensorManager.unregisterListener(this);
		// Both this and onStop() drop the updates. Nulling the field makes whichever runs second do
		// nothing, and onResume() ask for them again.
		if (locationManager != null) {
			locationManager.removeUpdates(this);
			locationManager = null;
		}
		super.onPause();
	}

	@Override
	public void onStop() {
		if (locationManager != null) {
			locationManager.removeUpdates(this);
			locationManager = null;
		}
		super.onStop();
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	/**
	 * GpsFragment and MapFragment call this through super before updating their views, so the fix
	 * is saved first.
	 */
	public void onLocationChanged(Location location) {
		Log.v(tag, "super.onLocationChanged");
		saveLocation(location.getLatitude(), location.getLongitude());
	}

	public void onProviderDisabled(String provider) {

	}

	public void onProviderEnabled(String provider) {
	}
	// endregion
}
