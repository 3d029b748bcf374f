/*
 * Tests WeatherService in four cases: a request answered by a local WeatherServer set as the
 * proxy, a failed fetch, a fetch that times out, and the XML parser on its own. request starts one
 * fetch and polls until the listener has a result. Each poll idles the main looper so a callback
 * the service posted can run, and exactly one result is then expected. timerThreads counts threads
 * named Timer-, the default names java.util.Timer gives its threads.
 */
package vn.prirovia.apps.smart.compass.weather.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.os.Looper;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vn.prirovia.apps.smart.compass.host.PhoneLauncher;
import vn.prirovia.apps.smart.compass.host.WeatherServer;
import vn.prirovia.apps.smart.compass.weather.model.WeatherData;
import vn.prirovia.apps.smart.compass.weather.model.WeatherListener;

@RunWith(RobolectricTestRunner.class)
public class WeatherServiceTest {

    private final List<Object> results = new ArrayList<>();
    private final WeatherListener listener = new WeatherListener() {
        @Override
        public void onWeatherResult(WeatherData result) {
            // The test fails unless results are delivered on the main thread.
            assertSame(Looper.getMainLooper(), Looper.myLooper());
            results.add(result);
        }
    };

    private Object request(double lat, double lng) throws InterruptedException {
        new WeatherService().requestWeather(lat, lng, listener);
        // Polling stops after at most 100 × 50 ms, about 5 seconds.
        for (int i = 0; i < 100 && results.isEmpty(); i++) {
            Thread.sleep(50);
            PhoneLauncher.idle();
        }
        assertEquals(1, results.size());
        return results.remove(0);
    }

    private static int timerThreads() {
        int count = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            count += thread.getName().startsWith("Timer-") ? 1 : 0;
        }
        return count;
    }

    @Test
    public void requestRunsTheThreeStepsAndHandsTheParsedWeatherOn() throws Exception {
        WeatherServer server = new WeatherServer(WeatherServer.PLACES);
        server.useAsProxy();
        WeatherData data = (WeatherData) request(-33.9, 151.2);
        assertEquals("Sydney", data.getLocation().getString("city"));
        assertEquals("58.3", data.getAltitude());
        assertEquals("32", data.getCondition().getString("code"));
        assertEquals("10", data.getWind().getString("speed"));

        server.close();
        // With the server closed, the listener still gets exactly one call, with null.
        assertNull(request(-33.9, 151.2));

        int before = timerThreads();
        // For a null listener, the number of Timer threads must not grow.
        new WeatherService().requestWeather(1, 2, null);
        assertEquals(before, timerThreads());
    }

    @Test
    public void aFetchPastTheTenSecondWaitCallsBackOnlyOnce() throws Exception {
        // a host that takes the request and never answers
        ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        // The proxy properties send the request to a socket that accepts connections but never
        // replies.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(silent.getLocalPort()));
        AtomicInteger calls = new AtomicInteger();
        new WeatherService().requestWeather(1, 2, result -> calls.incrementAndGet());
        // At 10.5 seconds, just past the ten-second wait, the listener must have been called once.
        // Closing the socket then ends the stalled fetch, and the later idling checks that its
        // failure brings no second call.
        Thread.sleep(10500);
        assertEquals(1, calls.get());
        silent.close();
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            PhoneLauncher.idle();
        }
        assertEquals(1, calls.get());
    }

    @Test
    public void parseWeatherReadsSelfClosingElementsAndSkipsMissingAttributes() throws Exception {
        // The elements are self-closing, and wind comes after windchill with its own chill of 80,
        // which is the value expected. The first argument becomes the altitude.
        WeatherData data = new WeatherService().parseWeather("12.5",
                "<rss><yweather:location city=\"Hue\" country=\"Vietnam\"/><yweather:units speed=\"mph\"/>"
                        + "<yweather:astronomy sunrise=\"6:00 am\" sunset=\"5:30 pm\"/>"
                        + "<yweather:windchill chill=\"1\"/><yweather:wind chill=\"80\" speed=\"7\"/>"
                        + "<yweather:atmosphere humidity=\"9\" pressure=\"30.1\"/>"
                        + "<item><yweather:condition code=\"4\" temp=\"81\"/></item></rss>");
        assertEquals("Hue", data.getLocation().getString("city"));
        assertEquals("80", data.getWind().getString("chill"));
        assertFalse(data.getWind().has("direction"));
        assertEquals("30.1", data.getAtmosphere().getString("pressure"));
        assertEquals("4", data.getCondition().getString("code"));
        assertEquals("12.5", data.getAltitude());
    }
}
