/*
 * Drives MainActivity under Robolectric and checks three things: the first screen and button
 * navigation, when location fixes are written to preferences, and how settings check boxes store
 * their choice and restyle other screens. Its static helpers are shared with CompassTest and
 * WeatherTest. startOffline launches with no active network. open clicks a button and drains the
 * main looper so the fragment transaction has run. text reads a screen's TextView. saveCoordinates
 * and fix prepare location data.
 */
package vn.prirovia.apps.smart.compass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import vn.prirovia.apps.smart.compass.fragment.GpsFragment;
import vn.prirovia.apps.smart.compass.fragment.MapFragment;
import vn.prirovia.apps.smart.compass.fragment.SettingsFragment;
import vn.prirovia.apps.smart.compass.fragment.WeatherFragment;
import vn.prirovia.apps.smart.compass.host.PhoneLauncher;
import vn.prirovia.apps.smart.compass.weather.service.WeatherUtils;

/** Start and navigation, location tracking and settings, through MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * This is the preferences file the app uses. Every key inside it starts with the same name and
     * a dot, as in PREFS + ".location.lat".
     */
    static final String PREFS = "vn.prirovia.apps.smart.compass_preferences";
    private final Context context = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;

    /** Starts the app with the network off, so that fixes fetch no weather. */
    static ActivityController<MainActivity> startOffline() {
        Context context = RuntimeEnvironment.getApplication();
        // Clearing the active network info makes ConnectivityManager report no connection. It must
        // happen before setup, because setup runs the activity through create, start and resume.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Drains work the activity posted while starting, such as its first fragment transaction.
        PhoneLauncher.idle();
        return controller;
    }

    private MainActivity start() {
        controller = startOffline();
        return controller.get();
    }

    static Fragment open(MainActivity activity, int button) {
        activity.findViewById(button).performClick();
        // The click only schedules the replace. Idling runs it, so findFragmentById returns the
        // new screen rather than the previous one.
        PhoneLauncher.idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    static String text(Fragment screen, int id) {
        return ((TextView) screen.getView().findViewById(id)).getText().toString();
    }

    static void saveCoordinates(double lat, double lng) {
        Context context = RuntimeEnvironment.getApplication();
        // Doubles go in through putFloatPref, and saved reads them back as floats, so tests
        // compare against values such as 10.77f.
        WeatherUtils.putFloatPref(context, PREFS, PREFS + ".location.lat", lat);
        WeatherUtils.putFloatPref(context, PREFS, PREFS + ".location.lng", lng);
    }

    private float saved(String coordinate) {
        return WeatherUtils.getFloatPref(context, PREFS, PREFS + ".location." + coordinate);
    }

    static Location fix(String provider, double lat, double lng) {
        // Only the provider and the two coordinates are set. Accuracy, time and the other fields
        // are left as a new Location has them.
        Location location = new Location(provider);
        location.setLatitude(lat);
        location.setLongitude(lng);
        return location;
    }

    @Test
    public void opensOnGpsAndEachButtonShowsAFreshScreen() {
        MainActivity activity = start();
        Fragment first = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(first instanceof GpsFragment);
        assertTrue(first.getView().isShown());
        assertTrue(open(activity, R.id.btn_weather) instanceof WeatherFragment);
        assertTrue(open(activity, R.id.btn_map) instanceof MapFragment);
        assertTrue(open(activity, R.id.btn_settings).getView().isShown());
        Fragment again = open(activity, R.id.btn_gps);
        assertTrue(again instanceof GpsFragment);
        // A second GpsFragment, not the same object as the first, shows that the button built a
        // fresh instance.
        assertNotSame(first, again);
    }

    @Test
    public void fixesAreSavedButNotAtZeroNorWhilePaused() {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider's last fix is in place before start, so starting alone saves 1.5 as
        // latitude, before any fix is delivered.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix("gps", 1.5, 2.5));
        MainActivity activity = start();
        assertEquals(1.5f, saved("lat"), 0f);
        // the network's last fix comes before the GPS one
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // With the network provider enabled and holding 3.5, 4.5, opening Weather saves 4.5 as
        // longitude. That is the network fix rather than the GPS one at 1.5, 2.5.
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix("network", 3.5, 4.5));
        open(activity, R.id.btn_weather);
        assertEquals(4.5f, saved("lng"), 0f);

        PhoneLauncher.deliverFix(21.0278, 105.8342);
        assertEquals(21.0278f, saved("lat"), 0f);
        assertEquals(105.8342f, saved("lng"), 0f);
        // A latitude of exactly 0 is not saved: longitude stays 105.8342 though 106.7 arrived.
        PhoneLauncher.deliverFix(0, 106.7);
        assertEquals(105.8342f, saved("lng"), 0f);
        // While paused, the fix at 10.77 is not saved. After resume the same fix is saved, so
        // fixes reach the app only while it is resumed.
        controller.pause();
        PhoneLauncher.deliverFix(10.77, 106.7);
        assertEquals(21.0278f, saved("lat"), 0f);
        controller.resume();
        PhoneLauncher.deliverFix(10.77, 106.7);
        assertEquals(10.77f, saved("lat"), 0f);
    }

    @Test
    public void settingsTapsStoreTheChoiceAndOtherScreensFollow() {
        MainActivity activity = start();
        SettingsFragment settings = (SettingsFragment) open(activity, R.id.btn_settings);
        // box, its partner, the key it stores and the value it stores
        Object[][] pairs = {
                {R.id.cb_dark_skin, R.id.cb_light_skin, "skin", true},
                {R.id.cb_celsius, R.id.cb_fahrenheit, "temperature_celsius", true},
                {R.id.cb_kilometers, R.id.cb_miles, "distance_meter", true},
                {R.id.cb_true_north, R.id.cb_magnetic, "magnetic_north", false},
                {R.id.cb_magnetic, R.id.cb_true_north, "magnetic_north", true},
                {R.id.cb_miles, R.id.cb_kilometers, "distance_meter", false},
                {R.id.cb_fahrenheit, R.id.cb_celsius, "temperature_celsius", false},
                {R.id.cb_light_skin, R.id.cb_dark_skin, "skin", false},
        };
        // The rows go through each pair both ways, so each box is tapped while unchecked and its
        // key changes value. magnetic_north stores false for true north and true for magnetic.
        for (Object[] pair : pairs) {
            CheckBox box = settings.getView().findViewById((Integer) pair[0]);
            CheckBox partner = settings.getView().findViewById((Integer) pair[1]);
            box.performClick();
            assertTrue(box.isChecked());
            assertFalse(partner.isChecked());
            // The full key is the file name, a dot and the short key.
            assertEquals(pair[3], WeatherUtils.getBooleanPref(context, PREFS, PREFS + "." + pair[2]));
        }
        // tapping a checked box keeps it checked
        CheckBox dark = settings.getView().findViewById(R.id.cb_dark_skin);
        // The loop ended with light checked. The first tap checks dark again, and the second taps
        // a box already checked, which must leave it checked, unlike a plain CheckBox that would
        // clear.
        dark.performClick();
        dark.performClick();
        assertTrue(dark.isChecked());
        // The box buttons use the app's own images, so the checked look is read from the resource
        // that created each drawable.
        assertEquals(R.drawable.checkbox_selected, shadowOf(dark.getButtonDrawable()).getCreatedFromResId());
        CheckBox light = settings.getView().findViewById(R.id.cb_light_skin);
        assertEquals(R.drawable.checkbox_normal, shadowOf(light.getButtonDrawable()).getCreatedFromResId());
        assertEquals(Color.WHITE, ((TextView) settings.getView()
                .findViewById(R.id.txt_dark_skin)).getCurrentTextColor());

        // A newly built Settings screen reads the stored choice back, so the boxes keep their
        // state after the fragment is replaced.
        Fragment reopened = open(activity, R.id.btn_settings);
        assertTrue(((CheckBox) reopened.getView().findViewById(R.id.cb_dark_skin)).isChecked());
        assertFalse(((CheckBox) reopened.getView().findViewById(R.id.cb_light_skin)).isChecked());
        Fragment gps = open(activity, R.id.btn_gps);
        // Dark skin also restyles the GPS screen: a solid #2e2e36 background and the course_circle
        // image behind the heading.
        assertEquals(Color.parseColor("#2e2e36"),
                ((ColorDrawable) gps.getView().findViewById(R.id.root_layout).getBackground()).getColor());
        assertEquals(R.drawable.course_circle, shadowOf(gps.getView().findViewById(R.id.degree_layout)
                .getBackground()).getCreatedFromResId());
    }
}
