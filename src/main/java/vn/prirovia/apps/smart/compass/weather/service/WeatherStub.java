/*
 * Declares an empty public class with no members or behaviour.
 */
package vn.prirovia.apps.smart.compass.weather.service;

public class WeatherStub {
}
