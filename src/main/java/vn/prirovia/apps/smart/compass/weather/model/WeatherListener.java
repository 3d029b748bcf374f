/*
 * Receives one weather result, or null when fetching or parsing fails.
 */
package vn.prirovia.apps.smart.compass.weather.model;

public interface WeatherListener {
    public void onWeatherResult(WeatherData result);
}
