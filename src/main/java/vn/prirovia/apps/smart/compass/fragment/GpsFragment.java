/*
 * Shows the compass heading, the current coordinates, and wind speed and altitude from cached
 * weather data, on a dark or light skin. onCreate reads the skin and the last saved coordinates
 * from preferences; onCreateView then inflates the layout, binds views, applies the skin and shows
 * those stored values. Sensor events rewrite the heading with an eight-way direction. Location
 * events update the coordinates and then either request weather, which GpsDataCallback caches and
 * redraws, or redraw from the cache. The CompassAnimator is started in onStart and onResume and
 * stopped in onPause and onStop.
 */
package vn.prirovia.apps.smart.compass.fragment;

import android.graphics.Color;
import android.hardware.SensorEvent;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONException;

import vn.prirovia.apps.smart.compass.R;
import vn.prirovia.apps.smart.compass.base.CompassAnimator;
import vn.prirovia.apps.smart.compass.base.SensorLocationFragment;
import vn.prirovia.apps.smart.compass.weather.service.WeatherCache;
import vn.prirovia.apps.smart.compass.weather.service.WeatherService;
import vn.prirovia.apps.smart.compass.weather.service.WeatherUtils;

public class GpsFragment extends SensorLocationFragment {

    /**
     * Created in onCreate and used only by onLocationChanged while no weather result is cached.
     */
    private WeatherService dataFetcher;

    // LAYOUTS
    private LinearLayout rootLayout;
    private RelativeLayout degreeLayout;

    // TEXT
    private TextView degreeText;
    private TextView tmpDegreeText;
    private TextView speedText;
    private TextView locationText;
    private TextView altitudeText;

    // IMAGES
    private ImageView compassBackground;
    private ImageView compassLayer;

    // VARIABLES
    private double longitude;
    /**
     * Together with longitude, starts as the coordinates saved in preferences and is replaced by
     * each new fix.
     */
    private double latitude;
    /**
     * Read only in onCreate, so a changed skin preference shows only once the fragment is created
     * again.
     */
    private boolean darkSkin;
    private View rootView;

    // CLASSES
    private CompassAnimator compassRotator;

    /**
     * Every colour and drawable follows darkSkin, read in onCreate(). This must run after
     * bindViews() because it touches every bound view.
     */
    private void applySkinBackground() {
        int rootColor = darkSkin ? Color.parseColor("#2e2e36") : Color
                .parseColor("#ededed");
        int circle = darkSkin ? R.drawable.course_circle : R.drawable.light_skin_course_circle;
        int backContent = darkSkin ? R.drawable.compass_background
                : R.drawable.light_skin_compass_background;
        int compassCircle = darkSkin ? R.drawable.compass_layer
                : R.drawable.light_skin_compass_layer;
        rootLayout.setBackgroundColor(rootColor);
        degreeLayout.setBackgroundResource(circle);
        compassBackground.setBackgroundResource(backContent);
        compassLayer.setBackgroundResource(compassCircle);
        applySkinText();
    }

    private void applySkinText() {
        int textColor = darkSkin ? Color.parseColor("#c5c5c6") : Color.BLACK;
        degreeText.setTextColor(textColor);
        speedText.setTextColor(textColor);
        locationText.setTextColor(textColor);
        altitudeText.setTextColor(textColor);
        tmpDegreeText.setTextColor(textColor);
    }

    private void bindViews() {
        degreeLayout = (RelativeLayout) rootView.findViewById(R.id.degree_layout);
        rootLayout = (LinearLayout) rootView.findViewById(R.id.root_layout);
        degreeText = (TextView) rootView.findViewById(R.id.degree);
        tmpDegreeText = (TextView) rootView.findViewById(R.id.tmp_degree);
        // A fixed label set once here, not derived from sensor accuracy.
        tmpDegreeText.setText("+/- 10\u00B0");
        speedText = (TextView) rootView.findViewById(R.id.txt_speed);
        locationText = (TextView) rootView.findViewById(R.id.location);
        altitudeText = (TextView) rootView.findViewById(R.id.txt_altitude);
        compassBackground = (ImageView) rootView.findViewById(R.id.compass_background);
        compassLayer = (ImageView) rootView.findViewById(R.id.compass_layer);
        // compassRotator is created here, and the start and stop calls in onStart(), onResume(),
        // onPause() and onStop() depend on it being set.
        compassRotator = new CompassAnimator(context, compassLayer);
    }

    private void showLocation() {
        locationText.setText(WeatherUtils.formatCoordinates(latitude, longitude));
    }

    /**
     * Package-private so GpsDataCallback can call it. Does nothing while the cache is empty;
     * otherwise the wind's speed field gets " mph", and the altitude string is parsed and shown in
     * metres or feet according to the distance_meter preference. A JSONException is printed and
     * leaves the text as it was.
     */
    final void showSpeedAndAltitude() {
        try {
            if (WeatherCache.latest != null) {
                speedText.setText(WeatherCache.latest.getWind().getString("speed") + " mph");
                Log.e("AA", WeatherCache.latest.getAltitude());

                String textAlt;
                float altMeter = Float.parseFloat(WeatherCache.latest.getAltitude());

                if (WeatherUtils.getBooleanPref(context, "vn.prirovia.apps.smart.compass_preferences",
                        "vn.prirovia.apps.smart.compass_preferences.distance_meter")) {
                    // Two decimals in the default locale; with an English locale, an altitude of
                    // "100" shows as "100.00 meters".
                    textAlt = String.format("%.2f", altMeter) + " meters";
                } else {
                    // Converted with WeatherUtils.toFeet before the same two-decimal formatting.
                    textAlt = String.format("%.2f", WeatherUtils.toFeet(altMeter)) + " feet";
                }

                altitudeText.setText(textAlt);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    // region :: Activity life circle
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the framework attaches the returned view to the container
        // itself.
        rootView = inflater.inflate(R.layout.fragment_gps, container, false);
        // Must run before the calls below, which all use the bound views, and before onStart,
        // which needs compassRotator.
        bindViews();
        applySkinBackground();
        showLocation();
        // Fills speed and altitude at once if an earlier fix already cached a weather result.
        showSpeedAndAltitude();
        return rootView;
    }

    public void onCreate(Bundle savedInstanceState) {
        // The base onCreate sets context, which the preference reads below need.
        super.onCreate(savedInstanceState);
        dataFetcher = new WeatherService();
        // Read the skin and the last saved location from preferences.
        darkSkin = WeatherUtils.getBooleanPref(context, "vn.prirovia.apps.smart.compass_preferences",
                "vn.prirovia.apps.smart.compass_preferences.skin");
        latitude = WeatherUtils
                .getFloatPref(context, "vn.prirovia.apps.smart.compass_preferences",
                        "vn.prirovia.apps.smart.compass_preferences.location.lat");
        longitude = WeatherUtils
                .getFloatPref(context, "vn.prirovia.apps.smart.compass_preferences",
                        "vn.prirovia.apps.smart.compass_preferences.location.lng");
    }

    @Override
    public void onStart() {
        super.onStart();
        // compassRotator is set in bindViews during onCreateView, which runs before onStart.
        compassRotator.start();
    }

    public void onResume() {
        super.onResume();
        compassRotator.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        compassRotator.stop();
    }

    public void onStop() {
        super.onStop();
        compassRotator.stop();
    }
    // endregion

    // region Sensor and Location event handle

    public void onSensorChanged(SensorEvent event) {
        super.onSensorChanged(event);
        // Update compass information
        float value = Math.round(event.values[0]);
        // Sectors are tested in ascending order and the first upper bound the heading is below
        // wins, e.g. 150 gives SE. Below 23 and from 338 on it is N.
        String direction = value < 23 ? context.getString(R.string.directions_n) :
                value < 68 ? context.getString(R.string.directions_ne) :
                value < 113 ? context.getString(R.string.directions_e) :
                        value < 158 ? context.getString(R.string.directions_se) :
                                value < 203 ? context.getString(R.string.directions_s) :
                                        value < 248 ? context.getString(R.string.directions_sw) :
                                                value < 293 ? context
                                                        .getString(R.string.directions_w) : value <
                                                        338 ?
                                                        context.getString(R.string.directions_nw) :
                                                        context.getString(R.string.directions_n);
        // Math.round makes the value whole, so stripping ".0" turns 150.0 into "150° SE".
        degreeText.setText(Float.toString(value).replace(".0", "") + '\u00B0' + " " + direction);
    }

    public void onLocationChanged(Location location) {
        // The base call saves the fix to preferences before the view changes.
        super.onLocationChanged(location);
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        showLocation();
        // Weather is requested only while nothing is cached and a network is available; once a
        // result is cached, later fixes redraw from it instead of fetching again.
        if (WeatherCache.latest == null && WeatherUtils.isNetworkAvailable(context)) {
            // Each request gets its own callback holding this fragment, which the callback redraws
            // when the result arrives.
            dataFetcher.requestWeather(latitude, longitude, new GpsDataCallback(this));
        } else {
            showSpeedAndAltitude();
        }
    }

    // endregion
}
