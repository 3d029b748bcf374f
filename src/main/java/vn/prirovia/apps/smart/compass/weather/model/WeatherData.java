/*
 * Holds one weather result as separate JSON objects of string attributes (location, units, wind,
 * atmosphere, astronomy, condition) plus an altitude string. WeatherService fills it through the
 * setters. Units and astronomy can be set, but this class offers no getter for them.
 */
package vn.prirovia.apps.smart.compass.weather.model;

import org.json.JSONObject;

public class WeatherData {
    JSONObject location;
    JSONObject units;
    JSONObject wind;
    JSONObject atmosphere;
    JSONObject astronomy;
    JSONObject condition;
    /**
     * Altitude is kept as text. The fetch task passes the elevation double joined onto an empty
     * string, so 12.5 arrives as "12.5".
     */
    String altitude;

    public String getAltitude() {
        return altitude;
    }

    public void setAltitude(String altitude) {
        this.altitude = altitude;
    }

    public void setLocation(JSONObject location) {
        this.location = location;
    }

    public JSONObject getLocation() {
        return location;
    }

    public void setUnits(JSONObject units) {
        this.units = units;
    }

    public JSONObject getWind() {
        return wind;
    }

    public void setWind(JSONObject wind) {
        this.wind = wind;
    }

    public JSONObject getAtmosphere() {
        return atmosphere;
    }

    public void setAtmosphere(JSONObject atmosphere) {
        this.atmosphere = atmosphere;
    }

    public JSONObject getCondition() {
        return condition;
    }

    public void setAstronomy(JSONObject astronomy) {
        this.astronomy = astronomy;
    }

    public void setCondition(JSONObject condition) {
        this.condition = condition;
    }
}
