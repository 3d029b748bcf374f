/*
 * Carries one request's coordinates, listener and service. When the timer fires, it starts a
 * WeatherFetchTask and blocks the timer thread for up to 10 seconds waiting on it. The fetch task
 * reads these fields to build its URLs, to parse, and to deliver its result. A successful fetch
 * delivers the result itself, while interruption, execution failure or timeout make this task
 * report null to the callback.
 */
package vn.prirovia.apps.smart.compass.weather.service;

import java.util.TimerTask;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import vn.prirovia.apps.smart.compass.weather.model.WeatherListener;

class WeatherTimerTask extends TimerTask {

    final double latitude;
    final double longitude;
    final WeatherListener callback;
    final WeatherService service;

    WeatherTimerTask(WeatherService service, double latitude, double longitude, WeatherListener callback) {
        this.service = service;
        this.latitude = latitude;
        this.longitude = longitude;
        this.callback = callback;
    }

    @Override
    public void run() {
        WeatherFetchTask fetchTask = new WeatherFetchTask(this);
        try {
            // get only waits. Its return value is discarded because onPostExecute already delivers
            // the result.
            fetchTask.execute().get(10000L, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            callback.onWeatherResult(null);
            e.printStackTrace();
        } catch (ExecutionException e) {
            callback.onWeatherResult(null);
            e.printStackTrace();
        } catch (TimeoutException e) {
            // Cancelled, the late fetch skips onPostExecute and cannot call back a second time.
            fetchTask.cancel(true);
            callback.onWeatherResult(null);
            e.printStackTrace();
        }
    }
}
