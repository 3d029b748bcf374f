/*
 * Checks the GPS and Weather screens against weather fetched from a local WeatherServer set as the
 * HTTP proxy. open builds the activity with the network left on, so a delivered fix starts a
 * fetch. waitForWeather then polls until the shared WeatherCache.latest is filled.
 */
package vn.prirovia.apps.smart.compass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static vn.prirovia.apps.smart.compass.MainActivityTest.text;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import vn.prirovia.apps.smart.compass.host.PhoneLauncher;
import vn.prirovia.apps.smart.compass.host.WeatherServer;
import vn.prirovia.apps.smart.compass.weather.model.WeatherData;
import vn.prirovia.apps.smart.compass.weather.service.WeatherCache;
import vn.prirovia.apps.smart.compass.weather.service.WeatherUtils;

/** The GPS and Weather screens fed by the web-service stand-in, through MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class WeatherTest {

    private static final String PREFS = MainActivityTest.PREFS;
    private final Context context = RuntimeEnvironment.getApplication();
    private WeatherServer server;
    private MainActivity activity;

    @Before
    public void startServer() throws Exception {
        // The cache is static and read by the screens. Clearing it keeps one test's result out of
        // the next and stops waitForWeather from returning on an old value.
        WeatherCache.latest = null;
        server = new WeatherServer(WeatherServer.PLACES);
        server.useAsProxy();
    }

    @After
    public void stopServer() throws Exception {
        server.close();
        WeatherCache.latest = null;
    }

    private Fragment open(int button) {
        // Unlike startOffline, this leaves the network on, so fixes lead to weather requests.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        PhoneLauncher.idle();
        return MainActivityTest.open(activity, button);
    }

    @Test
    public void gpsScreenShowsSavedCoordinatesThenSpeedAndAltitude() throws Exception {
        MainActivityTest.saveCoordinates(10.77, 106.7);
        Fragment gps = open(R.id.btn_gps);
        // Before any fix, the screen shows the saved 10.77, 106.7 in degrees, minutes and seconds.
        // 0.77 degrees is 46.2 minutes, which gives 46' and 12".
        assertEquals("10°46'12\"N 106°42'0\"E", text(gps, R.id.location));

        PhoneLauncher.deliverFix(21.03, 105.85);
        PhoneLauncher.waitForWeather();
        assertEquals("21°1'48\"N 105°51'0\"E", text(gps, R.id.location));
        // The fix carries no speed or altitude, so these come from the fetched weather. With
        // distance_meter unset they show in mph and feet.
        assertEquals("5 mph", text(gps, R.id.txt_speed));
        assertEquals("34.45 feet", text(gps, R.id.txt_altitude));

        // With distance_meter true, a newly opened GPS screen shows the cached altitude in meters
        // without a new fix: 34.45 feet divided by about 3.281 is 10.50.
        WeatherUtils.putBooleanPref(context, PREFS, PREFS + ".distance_meter", true);
        gps = MainActivityTest.open(activity, R.id.btn_gps);
        assertEquals("10.50 meters", text(gps, R.id.txt_altitude));
    }

    @Test
    public void weatherScreenShowsTheNearestPlaceThenRedrawsFromTheCache() throws Exception {
        Fragment weather = open(R.id.btn_weather);
        // With no result yet, the temperature view is hidden.
        assertEquals(View.INVISIBLE, weather.getView().findViewById(R.id.txt_temperature).getVisibility());

        PhoneLauncher.deliverFix(21.03, 105.85);
        PhoneLauncher.waitForWeather();
        assertEquals("71° F", text(weather, R.id.txt_temperature));
        assertEquals("Hanoi", text(weather, R.id.location));
        assertEquals("29.85 in", text(weather, R.id.pressure_values));
        assertEquals("80 %", text(weather, R.id.humidity_values));
        View icon = weather.getView().findViewById(R.id.weather_icon);
        assertEquals(View.VISIBLE, icon.getVisibility());
        // The icon resource follows the condition code, 26 here.
        assertEquals(R.drawable.ic_weather_26, shadowOf(icon.getBackground()).getCreatedFromResId());

        WeatherUtils.putBooleanPref(context, PREFS, PREFS + ".temperature_celsius", true);
        // This fix is checked without waiting for a fetch, so the Celsius text is redrawn from the
        // cached result. (71 - 32) × 5 / 9 is about 21.7, shown as 21.
        PhoneLauncher.deliverFix(21.04, 105.86);
        assertEquals("21° C", text(weather, R.id.txt_temperature));
    }

    @Test
    public void weatherScreenShowsTheIconWhenTheCachedChillIsNoNumber() throws Exception {
        // A cache holding only a condition code and an empty chill is set before the screen opens,
        // so the screen draws from it at once. The empty chill must not stop the icon from
        // showing.
        WeatherData cached = new WeatherData();
        cached.setCondition(new JSONObject().put("code", "26"));
        cached.setWind(new JSONObject().put("chill", ""));
        WeatherCache.latest = cached;
        View icon = open(R.id.btn_weather).getView().findViewById(R.id.weather_icon);
        assertEquals(View.VISIBLE, icon.getVisibility());
        assertEquals(R.drawable.ic_weather_26, shadowOf(icon.getBackground()).getCreatedFromResId());
    }

    @Test
    public void weatherScreenStaysHiddenWhenTheFetchFails() throws Exception {
        // Closing the server first makes the fetch fail. waitForWeather then runs its full 5
        // seconds and the cache stays null.
        server.close();
        Fragment weather = open(R.id.btn_weather);
        PhoneLauncher.deliverFix(21.03, 105.85);
        PhoneLauncher.waitForWeather();
        assertNull(WeatherCache.latest);
        assertEquals(View.INVISIBLE, weather.getView().findViewById(R.id.txt_temperature).getVisibility());
        assertEquals(View.INVISIBLE, weather.getView().findViewById(R.id.weather_icon).getVisibility());
    }
}
