/*
 * The phone's stand-in: starts the app on its Robolectric host and plays the phone's part only. It
 * starts the web-service stand-in (WeatherServer) and points the proxy setting at it, gives the
 * device an orientation sensor, launches MainActivity, delivers a location fix and a heading, opens
 * each screen through its button and prints the text each screen shows. Coordinates and heading
 * come from the system properties lat, lng and heading. Run (see the README):
 *   mvn -B -q test -Dtest=PhoneLauncher -Dlat=21.0278 -Dlng=105.8342 -Dheading=45
 * Tests use its static helpers to play the phone the same way.
 */
package vn.prirovia.apps.smart.compass.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import vn.prirovia.apps.smart.compass.MainActivity;
import vn.prirovia.apps.smart.compass.R;
import vn.prirovia.apps.smart.compass.weather.service.WeatherCache;

@RunWith(RobolectricTestRunner.class)
public class PhoneLauncher {

    @Test
    public void start() throws Exception {
        WeatherServer server = new WeatherServer(WeatherServer.PLACES);
        server.useAsProxy();
        addCompass();
        double lat = Double.parseDouble(System.getProperty("lat", "21.0278"));
        double lng = Double.parseDouble(System.getProperty("lng", "105.8342"));
        float heading = Float.parseFloat(System.getProperty("heading", "45"));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        String[] names = {"GPS", "Weather", "Map", "Settings"};
        int[] buttons = {R.id.btn_gps, R.id.btn_weather, R.id.btn_map, R.id.btn_settings};
        for (int i = 0; i < buttons.length; i++) {
            if (i > 0) {
                activity.findViewById(buttons[i]).performClick();
                idle();
            }
            deliverFix(lat, lng);
            waitForWeather();
            turnTo(heading);
            StringBuilder shown = new StringBuilder();
            describe(activity.findViewById(R.id.container), shown);
            System.out.println("== " + names[i] + " screen ==\n" + shown);
        }
        server.close();
    }

    private static void describe(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof CompoundButton) {
            out.append(((CompoundButton) view).isChecked() ? "[x] " : "[ ] ");
        } else if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Gives the device an orientation sensor; call before the screens register for it. */
    public static void addCompass() {
        SensorManager sm = (SensorManager) context().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
    }

    /** Sends an orientation event with the given heading to every registered listener. */
    public static void turnTo(float heading) {
        SensorManager sm = (SensorManager) context().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sm.getDefaultSensor(Sensor.TYPE_ORIENTATION))
                .setValues(new float[]{heading, 0f, 0f})
                .setTimestamp(SystemClock.elapsedRealtimeNanos())
                .build());
    }

    /** A GPS fix, a minute after the last, so that listeners asking for one a minute take it. */
    public static Location deliverFix(double lat, double lng) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(5f);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager lm = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(location);
        idle();
        return location;
    }

    /** Runs the main looper until a weather fetch has filled the cache, or 5 seconds pass. */
    public static void waitForWeather() throws InterruptedException {
        for (int i = 0; i < 100 && WeatherCache.latest == null; i++) {
            Thread.sleep(50);
            idle();
        }
    }
}
