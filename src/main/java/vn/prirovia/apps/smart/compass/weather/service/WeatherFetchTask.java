/*
 * Runs the network work for one weather request on an AsyncTask. It reverse-geocodes the parent's
 * coordinates to a woeid, fetches the elevation for the same point, then downloads the forecast
 * RSS and hands it with the altitude to the parent's service for parsing. Any exception along the
 * way makes the result null. On completion the result, null or not, goes to the parent's callback,
 * while the timer task that started it waits on the result with a timeout.
 */
package vn.prirovia.apps.smart.compass.weather.service;

import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONObject;

import vn.prirovia.apps.smart.compass.weather.model.WeatherData;

class WeatherFetchTask extends AsyncTask<Void, Void, WeatherData> {

    final WeatherTimerTask parent;

    WeatherFetchTask(WeatherTimerTask parent) {
        this.parent = parent;
    }

    protected WeatherData fetchWeather(Void... params) {
        WeatherData weatherData;

        // Coordinates are inserted with Double's default text form, for example 21.0285,105.8542.
        String geocodeUrl = "http://query.yahooapis.com/v1/public/yql?q=select%20*%20from%20geo.placefinder%20where%20text=\""
                + parent.latitude + "," + parent.longitude + "\"%20and%20gflags=\"R\"&format=json";
        try {
            String geocodeString = WeatherUtils.fetchUrl(geocodeUrl);

            JSONObject geocodeJson = new JSONObject(geocodeString);
            // getJSONObject requires a single Result object here. If the lookup yields an array or
            // nothing, it throws and the whole fetch gives null.
            JSONObject resultJson = geocodeJson.getJSONObject("query").getJSONObject("results").getJSONObject("Result");
            String woeid = resultJson.getString("woeid");
            Log.e("WOEID", woeid);

            String elevationUrl = "http://maps.googleapis.com/maps/api/elevation/json?locations="
                    + parent.latitude + "," + parent.longitude + "&sensor=true";

            String elevationString = WeatherUtils.fetchUrl(elevationUrl);

            JSONObject elevationJson = new JSONObject(elevationString);
            // Only the first elevation result is read. An empty results array throws and gives
            // null.
            JSONObject elevationResults = elevationJson.getJSONArray("results").getJSONObject(0);
            double altitude = elevationResults.getDouble("elevation");
            Log.e("elevation", "" + altitude);

            String weatherUrl = "http://weather.yahooapis.com/forecastrss?w=" + woeid + "&u=f";
            String weatherResult = WeatherUtils.fetchUrl(weatherUrl);
            weatherData = parent.service.parseWeather("" + altitude, weatherResult);
        } catch (Exception e) {
            e.printStackTrace();
            weatherData = null;
        }
        return weatherData;
    }

    protected void deliverResult(WeatherData result) {
        super.onPostExecute(result);
        // callback is non-null because requestWeather returns early on a null listener.
        this.parent.callback.onWeatherResult(result);
    }

    @Override
    protected WeatherData doInBackground(Void[] params) {
        return fetchWeather(params);
    }

    @Override
    protected void onPostExecute(WeatherData result) {
        deliverResult(result);
    }
}
