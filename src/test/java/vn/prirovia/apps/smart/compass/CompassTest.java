/*
 * Checks that orientation events update the heading text and the compass layer on the GPS, Weather
 * and Map screens, and that a paused activity ignores them. It also checks where the Map screen
 * centres with and without a fix. start launches the activity offline and keeps its controller so
 * tests can pause and resume it. assertTurned reads the final rotation back from the layer's
 * animation matrix.
 */
package vn.prirovia.apps.smart.compass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static vn.prirovia.apps.smart.compass.MainActivityTest.text;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Matrix;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import vn.prirovia.apps.smart.compass.host.PhoneLauncher;

/** Heading text and the turning compass layer, and the Map screen, through MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class CompassTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void startWithCompass() {
        // This must run before start in every test, because the screens register for the
        // orientation sensor as they start and would otherwise find none.
        PhoneLauncher.addCompass();
    }

    private void start() {
        controller = MainActivityTest.startOffline();
        activity = controller.get();
    }

    /** Asserts the compass layer's animation ends turned to minus the heading. */
    private static void assertTurned(float heading, Fragment screen) {
        Animation animation = screen.getView().findViewById(R.id.compass_layer).getAnimation();
        // The animation has drawn no frames under Robolectric, so it is given a size and a start
        // time of 0 here. Asking for time 1000 lies past a short duration, which yields the end
        // matrix.
        animation.initialize(10, 10, 10, 10);
        animation.setStartTime(0);
        Transformation t = new Transformation();
        animation.getTransformation(1000, t);
        float[] m = new float[9];
        t.getMatrix().getValues(m);
        // A rotation by angle a puts cos a at MSCALE_X and sin a at MSKEW_Y. For a heading of 90
        // the angle is -90, so the expected values are 0 and -1. The pivot offsets sit in other
        // cells and are not checked.
        assertEquals(Math.cos(Math.toRadians(-heading)), m[Matrix.MSCALE_X], 1e-3);
        assertEquals(Math.sin(Math.toRadians(-heading)), m[Matrix.MSKEW_Y], 1e-3);
    }

    @Test
    public void headingShowsSectorAndTurnsTheLayerOnGpsWeatherAndMap() {
        start();
        for (int button : new int[]{R.id.btn_gps, R.id.btn_weather, R.id.btn_map}) {
            Fragment screen = MainActivityTest.open(activity, button);
            // Each case pairs a heading with its expected text: the whole degrees, a degree sign
            // and a sector. Both 10 and 350 read N, so north covers both ends of the circle.
            Object[][] cases = {{10f, "10° N"}, {45f, "45° NE"}, {68f, "68° E"}, {150f, "150° SE"},
                    {160f, "160° S"}, {350f, "350° N"}};
            for (Object[] c : cases) {
                PhoneLauncher.turnTo((Float) c[0]);
                assertEquals(c[1], text(screen, R.id.degree));
                assertTurned((Float) c[0], screen);
            }
        }
    }

    @Test
    public void compassStopsTurningOncePaused() {
        start();
        Fragment gps = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        PhoneLauncher.turnTo(90f);
        assertTurned(90f, gps);
        // After pause, a turn to 30 must leave both the animation and the text at 90. After
        // resume, the same heading gets through to both.
        controller.pause();
        PhoneLauncher.turnTo(30f);
        assertTurned(90f, gps);
        assertEquals("90° E", text(gps, R.id.degree));
        controller.resume();
        PhoneLauncher.turnTo(30f);
        assertTurned(30f, gps);
        assertEquals("30° NE", text(gps, R.id.degree));
    }

    @Test
    public void mapCentresOnSavedCoordinatesWithoutAFix() {
        // The coordinates are saved before start so that the Map screen has a centre while no fix
        // has arrived. Its map view is read as text: the centre to five decimals and a zoom of 14.
        MainActivityTest.saveCoordinates(10.77, 106.7);
        start();
        Fragment map = MainActivityTest.open(activity, R.id.btn_map);
        assertEquals("10.77000, 106.70000 zoom 14.0", text(map, R.id.map));

        PhoneLauncher.deliverFix(-33.8688, 151.2093);
        // The accuracy comes from the delivered fix, so only its form is matched: digits, a point
        // and one decimal. The first argument puts the actual text into a failure message.
        assertTrue(text(map, R.id.location),
                text(map, R.id.location).matches("33°52'8\"S 151°12'33\"E\nNetworks GPS \\+/- \\d+\\.\\d m"));
    }

    @Test
    public void mapCentresOnTheDevicesOwnFix() {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // the saved coordinates come from the network's fix, the map's own from GPS
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, MainActivityTest.fix("network", 1.5, 2.5));
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, MainActivityTest.fix("gps", 40.7128, -74.006));
        start();
        Fragment map = MainActivityTest.open(activity, R.id.btn_map);
        // The centre is the GPS provider's 40.7128, -74.006, not the network's 1.5, 2.5.
        assertEquals("40.71280, -74.00600 zoom 14.0", text(map, R.id.map));
    }
}
