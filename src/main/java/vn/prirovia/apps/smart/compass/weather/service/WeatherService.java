/*
 * Starts weather requests and parses the forecast response. requestWeather schedules a
 * WeatherTimerTask, which runs a WeatherFetchTask; that task downloads the RSS and calls back into
 * parseWeather. Parsing uses no XML parser. It finds the first occurrence of each element's
 * opening text in the raw string, cuts it up to the next "/>", and pulls each attribute value out
 * between name=" and the following quote. Each element becomes a JSONObject of attribute strings,
 * and all of them go into a new WeatherData.
 */
package vn.prirovia.apps.smart.compass.weather.service;

import android.util.Log;

import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

import vn.prirovia.apps.smart.compass.weather.model.WeatherData;
import vn.prirovia.apps.smart.compass.weather.model.WeatherListener;

public class WeatherService {

    /**
     * extractTag cuts each element just before the first occurrence of this text after the
     * element's start.
     */
    private final String tagTerminator = "/>";
    private final String geocodeUrlPrefix = "http://query.yahooapis.com/v1/public/yql?q=select%20*%20from%20geo.placefinder%20where%20text=\"";
    private final String geocodeUrlSuffix = "\"" + "%20and%20gflags=\"R\"&format=json";
    private final String weatherUrlPrefix = "http://weather.yahooapis.com/forecastrss?w=";
    private final String unitsSuffix = "&u=f";
    private final String elevationUrlPrefix = "http://maps.googleapis.com/maps/api/elevation/json?locations=";
    private final String sensorSuffix = "&sensor=true";

    // Reads the given attributes of the first element starting with elementTag in the raw RSS text
    private JSONObject parseElement(String weatherXml, String elementTag, String... attributes) {
        // The element is re-extracted for each attribute. JSONObject.put with a null value removes
        // the key, so an attribute missing from the element leaves no entry rather than a null
        // one.
        JSONObject result = new JSONObject();
        for (String attr : attributes) {
            String element = extractTag(weatherXml, elementTag);
            try {
                result.put(attr, extractAttribute(element, attr));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Runs on the fetch task's background thread with the raw RSS text. The altitude string is
     * stored unchanged.
     */
    WeatherData parseWeather(String altitude, String weatherString) {
        WeatherData weatherData = new WeatherData();

        JSONObject location = parseElement(weatherString, "<yweather:location", "city", "country");
        JSONObject units = parseElement(weatherString, "<yweather:units", "distance", "pressure", "speed", "temperature");
        // The trailing space in the wind and atmosphere tags stops the search from matching a
        // longer tag name that starts with the same text.
        JSONObject wind = parseElement(weatherString, "<yweather:wind ", "chill", "direction", "speed");
        JSONObject atmosphere = parseElement(weatherString, "<yweather:atmosphere ", "humidity", "pressure", "rising", "visibility");
        JSONObject astronomy = parseElement(weatherString, "<yweather:astronomy", "sunrise", "sunset");
        JSONObject condition = parseElement(weatherString, "<yweather:condition", "code", "date", "temp");

        Log.v("location", location.toString());
        Log.v("units", units.toString());
        Log.v("wind", wind.toString());
        Log.v("atmosphere", atmosphere.toString());
        Log.v("astronomy", astronomy.toString());
        Log.v("condition", condition.toString());
        Log.v("altitude", altitude);

        weatherData.setAstronomy(astronomy);
        weatherData.setAtmosphere(atmosphere);
        weatherData.setCondition(condition);
        weatherData.setLocation(location);
        weatherData.setWind(wind);
        weatherData.setUnits(units);
        weatherData.setAltitude(altitude);

        return weatherData;
    }

    private boolean containsTag(String source, String tag) {
        int index = source.indexOf(tag);
        return !(index == -1);
    }

    /**
     * Returns the text from the tag's first occurrence up to, but not including, the next "/>".
     * For example, <a x="1"/> with tag "<a" gives <a x="1".
     */
    private String extractTag(String source, String tag) {
        if (!containsTag(source, tag)) {
            return null;
        }
        int start = source.indexOf(tag);
        int end = source.indexOf(tagTerminator, start + 1);
        return source.substring(start, end);
    }

    /**
     * Presence is checked on the bare name, but the value is read after name=". Tracing <a x="1"
     * with "x": start lands just past x=", end is the next quote, and the result is 1.
     */
    private String extractAttribute(String source, String attribute) {
        if (!containsTag(source, attribute)) {
            return null;
        }
        String prefix = attribute + "=\"";
        int start = source.indexOf(prefix) + prefix.length();
        int end = source.indexOf("\"", start + 1);
        return source.substring(start, end);
    }

    /**
     * A null callback makes the call do nothing. Each call creates its own Timer, whose thread
     * runs the task once after 10 ms. The result arrives later through the callback, and is null
     * on failure or timeout.
     */
    public void requestWeather(final double latitude, final double longitude, final WeatherListener callback) {

        if (callback == null) {
            return;
        }

        long startDelayMilliseconds = 10;
        Timer timer = new Timer();
        timer.schedule(new WeatherTimerTask(this, latitude, longitude, callback), startDelayMilliseconds);
    }
}
