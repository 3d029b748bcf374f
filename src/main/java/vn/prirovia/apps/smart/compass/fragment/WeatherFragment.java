/*
 * Shows current weather from a shared cache next to a compass heading readout, styled for the dark
 * or light skin. The skin flag is read once in onCreate; onCreateView binds the views, applies the
 * skin and shows any weather already cached. Each location update either requests fresh weather,
 * when the static WeatherCache is empty and the network is up, or redraws from the cache. The
 * request's WeatherLoadListener fills the cache and calls loadWeather back. Sensor events update
 * the degree text with a rounded heading and a compass-point name, while CompassAnimator, created
 * in findViews, is started and stopped with the lifecycle.
 */
package vn.prirovia.apps.smart.compass.fragment;

import android.graphics.Color;
import android.hardware.SensorEvent;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONException;

import vn.prirovia.apps.smart.compass.R;
import vn.prirovia.apps.smart.compass.base.CompassAnimator;
import vn.prirovia.apps.smart.compass.base.SensorLocationFragment;
import vn.prirovia.apps.smart.compass.weather.service.WeatherCache;
import vn.prirovia.apps.smart.compass.weather.service.WeatherService;
import vn.prirovia.apps.smart.compass.weather.service.WeatherUtils;

public class WeatherFragment extends SensorLocationFragment {

    private View rootView;

    private TextView temperatureText;

    private TextView locationText;

    private TextView pressureText;

    private TextView pressureValueText;

    private TextView humidityText;

    private TextView humidityValueText;

    private TextView degreeText;

    private TextView tmpDegreeText;

    private ImageView compassBackground;

    private ImageView compassLayer;

    private ImageView weatherIcon;

    private RelativeLayout degreeLayout;

    private RelativeLayout rootLayout;

    private View dividerLine;

    /**
     * Issues weather requests whose results arrive through WeatherLoadListener, not as return
     * values.
     */
    private WeatherService weatherProvider;

    /**
     * Last fix from onLocationChanged, used only to build the weather request.
     */
    private double longitude;

    private double latitude;

    /**
     * True for the dark skin. It is set once in onCreate from the skin preference, so a change
     * made in settings shows here only when the fragment is created again.
     */
    private boolean darkSkin;

    private CompassAnimator compassAnimator;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_weather, container,
                false);
        findViews();
        // findViews must run first, since applyTheme and loadWeather use the fields it assigns.
        applyTheme();
        // Fills the views at once if an earlier request already cached weather; otherwise they
        // wait for a location update.
        loadWeather();
        return rootView;
    }

    private void applyTheme() {
        int bgRootLayout;
        int bgDegreeLayout;
        int bgCompassBackground;
        int bgCompassLayer;
        int bgDivider;
        // Each skin swaps the root colour and four drawable backgrounds, and the light skin's
        // drawables carry the light_skin_ prefix.
        if (darkSkin) {
            bgRootLayout = Color.parseColor("#2e2e36");
            bgDegreeLayout = R.drawable.course_circle;
            bgCompassBackground = R.drawable.compass_background;
            bgCompassLayer = R.drawable.compass_layer;
            bgDivider = R.drawable.divider_settings;
        } else {
            bgRootLayout = Color.parseColor("#ededed");
            bgDegreeLayout = R.drawable.light_skin_course_circle;
            bgCompassBackground = R.drawable.light_skin_compass_background;
            bgCompassLayer = R.drawable.light_skin_compass_layer;
            bgDivider = R.drawable.light_skin_divider_settings;
        }
        rootLayout.setBackgroundColor(bgRootLayout);
        degreeLayout.setBackgroundResource(bgDegreeLayout);
        compassBackground.setBackgroundResource(bgCompassBackground);
        compassLayer.setBackgroundResource(bgCompassLayer);
        dividerLine.setBackgroundResource(bgDivider);
        // update text color
        applyLabelColors();
    }

    private void applyLabelColors() {
        int valuesColor;
        if (darkSkin) {
            // Values and captions share one colour in each skin.
            valuesColor = Color.parseColor("#c5c5c6");
        } else {
            valuesColor = Color.BLACK;
        }
        humidityValueText.setTextColor(valuesColor);
        pressureValueText.setTextColor(valuesColor);
        temperatureText.setTextColor(valuesColor);
        locationText.setTextColor(valuesColor);
        degreeText.setTextColor(valuesColor);
        tmpDegreeText.setTextColor(valuesColor);
        pressureText.setTextColor(valuesColor);
        humidityText.setTextColor(valuesColor);
    }
    private void findViews() {
        rootLayout = (RelativeLayout) rootView.findViewById(R.id.root_layout);
        degreeLayout = (RelativeLayout) rootView
                .findViewById(R.id.degree_layout);
        degreeText = (TextView) rootView.findViewById(R.id.degree);
        tmpDegreeText = (TextView) rootView.findViewById(R.id.tmp_degree);
        // Fixed accuracy caption, set once here.
        tmpDegreeText.setText("+/- 10\u00B0");
        locationText = (TextView) rootView.findViewById(R.id.location);
        temperatureText = (TextView) rootView
                .findViewById(R.id.txt_temperature);
        pressureValueText = (TextView) rootView
                .findViewById(R.id.pressure_values);
        pressureText = (TextView) rootView.findViewById(R.id.pressure);
        humidityValueText = (TextView) rootView
                .findViewById(R.id.humidity_values);
        humidityText = (TextView) rootView.findViewById(R.id.humidity);
        compassBackground = (ImageView) rootView
                .findViewById(R.id.compass_background);
        compassLayer = (ImageView) rootView.findViewById(R.id.compass_layer);
        weatherIcon = (ImageView) rootView.findViewById(R.id.weather_icon);
        dividerLine = rootView.findViewById(R.id.line);

        // Created here because it needs the compass layer view; onStart depends on it, which works
        // because onCreateView runs before onStart.
        compassAnimator = new CompassAnimator(context, compassLayer);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        weatherProvider = new WeatherService();
        darkSkin = WeatherUtils.getBooleanPref(context,
                "vn.prirovia.apps.smart.compass_preferences",
                "vn.prirovia.apps.smart.compass_preferences.skin");
    }

    @Override
    public void onStart() {
        super.onStart();
        // The animator is started in both onStart and onResume, and stopped in both onPause and
        // onStop.
        compassAnimator.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        compassAnimator.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        compassAnimator.stop();
    }

    @Override
    public void onStop() {
        super.onStop();
        compassAnimator.stop();
    }

    @Override
    public void onLocationChanged(Location location) {
        super.onLocationChanged(location);
        this.latitude = location.getLatitude();
        this.longitude = location.getLongitude();
        // WeatherCache.latest is static, so while it holds data, later fixes only redraw it. With
        // no cache and no network, loadWeather is called but shows nothing.
        if (WeatherCache.latest == null && WeatherUtils.isNetworkAvailable(context)) {
            weatherProvider.requestWeather(latitude, longitude,
                    new WeatherLoadListener(this));
        } else {
            loadWeather();
        }
    }

    /**
     * Package-private so WeatherLoadListener can call it after a request completes. Does nothing
     * while the cache is empty.
     */
    final void loadWeather() {
        if (WeatherCache.latest != null) {
            showWeatherViews();
            // Stays 0 if the code cannot be read, and the icon lookup below still runs with 0.
            int weatherIconId = 0;
            try {
                weatherIconId = Integer.parseInt(WeatherCache.latest.getCondition()
                        .getString("code"));
                // The temperature comes from the wind object's chill value and is treated as
                // Fahrenheit. Both branches cast to int, dropping the fraction, so "71.6" shows as
                // 71° F.
                float temperature = Float.parseFloat(WeatherCache.latest.getWind()
                        .getString("chill"));
                String temperatureText;
                if (WeatherUtils.getBooleanPref(context,
                        "vn.prirovia.apps.smart.compass_preferences",
                        "vn.prirovia.apps.smart.compass_preferences.temperature_celsius")) {
                    temperatureText = (int) WeatherUtils
                            .fahrenheitToCelsius(temperature) + "\u00B0 C";
                } else {
                    temperatureText = (int) temperature + "\u00B0 F";
                }
                this.temperatureText.setText(temperatureText);
                this.locationText.setText(WeatherCache.latest.getLocation().getString("city"));

                this.pressureValueText.setText(WeatherCache.latest.getAtmosphere()
                        .getString("pressure") + " in");

                this.humidityValueText.setText(WeatherCache.latest.getAtmosphere()
                        .getString("humidity") + " %");
            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();
            }
            weatherIcon.setBackgroundResource(WeatherUtils
                    .getWeatherIcon(weatherIconId));
        }
    }

    private void showWeatherViews() {
        locationText.setVisibility(View.VISIBLE);
        weatherIcon.setVisibility(View.VISIBLE);
        temperatureText.setVisibility(View.VISIBLE);
        pressureText.setVisibility(View.VISIBLE);
        pressureValueText.setVisibility(View.VISIBLE);
        humidityText.setVisibility(View.VISIBLE);
        humidityValueText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        super.onSensorChanged(event);
        // Math.round gives the nearest whole degree, so 22.6 becomes 23 and falls in the second
        // band below. Each band spans 45 whole degrees around one compass point.
        float heading = Math.round(event.values[0]);
        String headingString;
        if (heading < 23) { // 0 <= heading < 22.9 North
            headingString = context
                    .getString(R.string.directions_n);
        } else if (heading < 68) {// 23 <= heading < 67.9 directionsNorthEast
            headingString = context
                    .getString(R.string.directions_ne);
        } else if (heading < 113) { // 68 < heading < 112.9 East
            headingString = context
                    .getString(R.string.directions_e);
        } else if (heading < 158) { // 113< heading < 157.9 directionsSouthEast
            headingString = context
                    .getString(R.string.directions_se);
        } else if (heading < 203) { // 158 < heading < 202.9 South
            headingString = context
                    .getString(R.string.directions_s);
        } else if (heading < 248) { // 203 < heading < 247.9 directionsSouthWest
            headingString = context
                    .getString(R.string.directions_sw);
        } else if (heading < 293) { // 248 < heading < 292.9 directionsWest
            headingString = context
                    .getString(R.string.directions_w);
        } else if (heading < 338) { // 293 < heading < 337.9 directionsNorthWest
            headingString = context
                    .getString(R.string.directions_nw);
        } else { // 338 < heading < 359.9 directionsNorth
            headingString = context
                    .getString(R.string.directions_n);
        }
        // heading is a whole number held as a float, so Float.toString gives text like "23.0".
        // Removing ".0" leaves "23", which is followed by the degree sign and the direction.
        degreeText.setText(Float.toString(heading).replace(".0", "")
                + "\u00B0 " + headingString);
    }
}
