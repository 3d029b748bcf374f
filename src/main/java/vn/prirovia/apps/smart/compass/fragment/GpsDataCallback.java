/*
 * Delivers a weather result requested by GpsFragment into the shared WeatherCache.latest, then has
 * the fragment redraw speed and altitude.
 */
package vn.prirovia.apps.smart.compass.fragment;

import vn.prirovia.apps.smart.compass.weather.model.WeatherData;
import vn.prirovia.apps.smart.compass.weather.model.WeatherListener;
import vn.prirovia.apps.smart.compass.weather.service.WeatherCache;

class GpsDataCallback implements WeatherListener {
	final GpsFragment fragment;

	GpsDataCallback(GpsFragment pFragment) {
		fragment = pFragment;
	}

	@Override
	public void onWeatherResult(WeatherData weatherData) {
		// Stored first because showSpeedAndAltitude() reads the cache, not this argument.
		WeatherCache.latest = weatherData;
		fragment.showSpeedAndAltitude();
	}
}
