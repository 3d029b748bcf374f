/*
 * Tests WeatherUtils' static helpers: coordinate text, the icon for a condition code, and the
 * network and location-mode checks.
 */
package vn.prirovia.apps.smart.compass.weather.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import vn.prirovia.apps.smart.compass.R;

@RunWith(RobolectricTestRunner.class)
public class WeatherUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void formatCoordinatesTakesTheHemisphereFromTheSign() {
        // The sign picks the hemisphere and the parts come from the absolute value. For -33.8688:
        // 0.8688 × 60 = 52.128 minutes, and 0.128 × 60 = 7.68 seconds, shown as 8.
        assertEquals("10°46'12\"N 106°42'0\"E", WeatherUtils.formatCoordinates(10.77, 106.7));
        assertEquals("33°52'8\"S 151°12'33\"E", WeatherUtils.formatCoordinates(-33.8688, 151.2093));
        assertEquals("40°42'46\"N 74°0'22\"W", WeatherUtils.formatCoordinates(40.7128, -74.006));
        // -0.5 has a whole-degree part of 0, so the S must come from the sign of the full value.
        assertEquals("0°30'0\"S 0°7'40\"W", WeatherUtils.formatCoordinates(-0.5, -0.1278));
    }

    @Test
    public void weatherIconFallsBackToTheFirstPastTheList() {
        assertEquals(R.drawable.ic_weather_47, (int) WeatherUtils.getWeatherIcon(47));
        // 3200 is past the list of icons and gets ic_weather_0.
        assertEquals(R.drawable.ic_weather_0, (int) WeatherUtils.getWeatherIcon(3200));
    }

    @Test
    public void networkAndLocationState() {
        // Robolectric starts with an active network, so the first check is true. Clearing the
        // active network info makes it false.
        assertTrue(WeatherUtils.isNetworkAvailable(context));
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(WeatherUtils.isNetworkAvailable(context));

        // Location state is read from the LOCATION_MODE secure setting: high accuracy counts as
        // enabled, and LOCATION_MODE_OFF as disabled.
        Settings.Secure.putInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE,
                Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        assertTrue(WeatherUtils.isLocationEnabled(context));
        Settings.Secure.putInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE,
                Settings.Secure.LOCATION_MODE_OFF);
        assertFalse(WeatherUtils.isLocationEnabled(context));
    }
}
