/*
 * Receives the result of a weather request made by WeatherFragment, stores it in the static
 * WeatherCache shared by all fragments, then asks that same fragment instance to redraw through
 * loadWeather.
 */
package vn.prirovia.apps.smart.compass.fragment;

import vn.prirovia.apps.smart.compass.weather.model.WeatherData;
import vn.prirovia.apps.smart.compass.weather.model.WeatherListener;
import vn.prirovia.apps.smart.compass.weather.service.WeatherCache;

class WeatherLoadListener implements WeatherListener {

    final WeatherFragment weatherFragment;

    WeatherLoadListener(WeatherFragment weatherFragment) {
        this.weatherFragment = weatherFragment;
    }

    @Override
    public void onWeatherResult(WeatherData weatherData) {
        WeatherCache.latest = weatherData;
        this.weatherFragment.loadWeather();
    }

}
