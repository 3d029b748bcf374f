/*
 * Keeps one process-wide WeatherData in a static field, null until assigned.
 */
package vn.prirovia.apps.smart.compass.weather.service;

import vn.prirovia.apps.smart.compass.weather.model.WeatherData;

public class WeatherCache {
    public static WeatherData latest = null;
}
