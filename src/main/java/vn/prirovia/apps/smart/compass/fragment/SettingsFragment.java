/*
 * Lets the user pick a skin, a temperature unit, a distance unit and a north reference. Each
 * choice is a pair of check boxes that act like a two-option radio group backed by one boolean
 * preference. onCreateView binds the views, reads the four preferences to decide which box in each
 * pair is checked, then calls applyTheme, which colours the labels and background and gives each
 * box a drawable chosen from the skin and its checked state. onClick checks the clicked box,
 * unchecks its partner, writes the preference and reapplies the theme. All preferences go through
 * WeatherUtils under one shared preferences name.
 */
package vn.prirovia.apps.smart.compass.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import vn.prirovia.apps.smart.compass.R;
import vn.prirovia.apps.smart.compass.base.SensorLocationFragment;
import vn.prirovia.apps.smart.compass.weather.service.WeatherUtils;

public class SettingsFragment extends SensorLocationFragment implements View.OnClickListener {

    private View rootView;

    private LinearLayout rootLayout;

    private TextView lightSkinLabel;

    private TextView fahrenheitLabel;

    private TextView milesLabel;

    private TextView magneticLabel;

    private TextView darkSkinLabel;

    private TextView celsiusLabel;

    private TextView kilometersLabel;

    private TextView trueNorthLabel;

    /**
     * Each option has a label and a check box. The eight boxes form four pairs (light/dark,
     * fahrenheit/celsius, miles/kilometers, magnetic/true north), and one box in each pair is
     * checked once onCreateView has run.
     */
    private CheckBox lightSkinCheckBox;

    private CheckBox fahrenheitCheckBox;

    private CheckBox milesCheckBox;

    private CheckBox magneticCheckBox;

    private CheckBox darkSkinCheckBox;

    private CheckBox celsiusCheckBox;

    private CheckBox kilometersCheckBox;

    private CheckBox trueNorthCheckBox;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_settings, container,
                false);
        rootLayout = (LinearLayout) rootView.findViewById(R.id.root_layout);

        // text views
        lightSkinLabel = (TextView) rootView.findViewById(R.id.txt_light_skin);
        fahrenheitLabel = (TextView) rootView.findViewById(R.id.txt_fahrenheit);
        milesLabel = (TextView) rootView.findViewById(R.id.txt_miles);
        magneticLabel = (TextView) rootView.findViewById(R.id.txt_magnetic);
        darkSkinLabel = (TextView) rootView.findViewById(R.id.txt_dark_skin);
        celsiusLabel = (TextView) rootView.findViewById(R.id.txt_celsius);
        kilometersLabel = (TextView) rootView.findViewById(R.id.txt_kilometers);
        trueNorthLabel = (TextView) rootView.findViewById(R.id.txt_true_north);


        // check box
        lightSkinCheckBox = (CheckBox) rootView
                .findViewById(R.id.cb_light_skin);
        fahrenheitCheckBox = (CheckBox) rootView
                .findViewById(R.id.cb_fahrenheit);
        milesCheckBox = (CheckBox) rootView.findViewById(R.id.cb_miles);
        magneticCheckBox = (CheckBox) rootView.findViewById(R.id.cb_magnetic);
        darkSkinCheckBox = (CheckBox) rootView
                .findViewById(R.id.cb_dark_skin);
        celsiusCheckBox = (CheckBox) rootView
                .findViewById(R.id.cb_celsius);
        kilometersCheckBox = (CheckBox) rootView
                .findViewById(R.id.cb_kilometers);
        trueNorthCheckBox = (CheckBox) rootView
                .findViewById(R.id.cb_true_north);

        // register
        lightSkinCheckBox.setOnClickListener(this);
        fahrenheitCheckBox.setOnClickListener(this);
        milesCheckBox.setOnClickListener(this);
        magneticCheckBox.setOnClickListener(this);
        darkSkinCheckBox.setOnClickListener(this);
        celsiusCheckBox.setOnClickListener(this);
        kilometersCheckBox.setOnClickListener(this);
        trueNorthCheckBox.setOnClickListener(this);

        // update check box's value with current settings
        boolean isDarkMode = WeatherUtils.getBooleanPref(context,
                "vn.prirovia.apps.smart.compass_preferences",
                "vn.prirovia.apps.smart.compass_preferences.skin");
        boolean isTemperatureCelsius = WeatherUtils.getBooleanPref(context,
                "vn.prirovia.apps.smart.compass_preferences",
                "vn.prirovia.apps.smart.compass_preferences.temperature_celsius");
        boolean isDistanceMeters = WeatherUtils.getBooleanPref(context,
                "vn.prirovia.apps.smart.compass_preferences",
                "vn.prirovia.apps.smart.compass_preferences.distance_meter");
        boolean isMagneticNorth = WeatherUtils.getBooleanPref(context,
                "vn.prirovia.apps.smart.compass_preferences",
                "vn.prirovia.apps.smart.compass_preferences.magnetic_north");

        lightSkinCheckBox.setChecked(!isDarkMode);
        darkSkinCheckBox.setChecked(isDarkMode);
        fahrenheitCheckBox.setChecked(!isTemperatureCelsius);
        celsiusCheckBox.setChecked(isTemperatureCelsius);
        milesCheckBox.setChecked(!isDistanceMeters);
        kilometersCheckBox.setChecked(isDistanceMeters);
        magneticCheckBox.setChecked(isMagneticNorth);
        trueNorthCheckBox.setChecked(!isMagneticNorth);
        // Must run after the setChecked calls, because updateCheckBox picks each drawable from the
        // box's current checked state.
        applyTheme();
        return rootView;
    }

    /**
     * Reads the skin flag again from preferences instead of taking it as an argument, so callers
     * only need to have stored the new value first; onClick writes the preference before calling
     * this.
     */
    private void applyTheme() {
        boolean isDarkMode = WeatherUtils.getBooleanPref(context,
                "vn.prirovia.apps.smart.compass_preferences",
                "vn.prirovia.apps.smart.compass_preferences.skin");

        applyTextColor(isDarkMode);
        applyBackground(isDarkMode);

        // Every box is redrawn, not just the pair that changed, because the drawable differs
        // between skins as well as between checked and unchecked.
        updateCheckBox(darkSkinCheckBox, isDarkMode);
        updateCheckBox(celsiusCheckBox, isDarkMode);
        updateCheckBox(fahrenheitCheckBox, isDarkMode);
        updateCheckBox(kilometersCheckBox, isDarkMode);
        updateCheckBox(lightSkinCheckBox, isDarkMode);
        updateCheckBox(magneticCheckBox, isDarkMode);
        updateCheckBox(milesCheckBox, isDarkMode);
        updateCheckBox(trueNorthCheckBox, isDarkMode);
    }

    /**
     * Chooses one of four button drawables: the skin picks the plain or light_skin family, and the
     * checked state picks selected or normal. For example, dark mode with an unchecked box gives
     * checkbox_normal.
     */
    private void updateCheckBox(CheckBox checkBox, boolean isDarkMode) {
        if (isDarkMode) {
            if (checkBox.isChecked()) {
                checkBox.setButtonDrawable(R.drawable.checkbox_selected);
            } else {
                checkBox.setButtonDrawable(R.drawable.checkbox_normal);
            }
        } else {
            if (checkBox.isChecked()) {
                checkBox.setButtonDrawable(R.drawable.light_skin_checkbox_selected);
            } else {
                checkBox.setButtonDrawable(R.drawable.light_skin_checkbox_normal);
            }
        }
    }

    /**
     * Labels are white on the dark skin and black on the light one; the check boxes are restyled
     * through updateCheckBox instead.
     */
    private void applyTextColor(boolean isDarkMode) {
        int color;
        if (isDarkMode) {
            color = Color.WHITE;
        } else {
            color = Color.BLACK;
        }
        lightSkinLabel.setTextColor(color);
        celsiusLabel.setTextColor(color);
        darkSkinLabel.setTextColor(color);
        fahrenheitLabel.setTextColor(color);
        kilometersLabel.setTextColor(color);
        magneticLabel.setTextColor(color);
        milesLabel.setTextColor(color);
        trueNorthLabel.setTextColor(color);
    }

    /**
     * Only the root layout gets a background here, and the two colours match the ones
     * WeatherFragment uses for its root layout in each skin.
     */
    private void applyBackground(boolean isDarkMode) {
        int color;
        if (isDarkMode) {
            color = Color.parseColor("#2e2e36");
        } else {
            color = Color.parseColor("#ededed");
        }
        rootLayout.setBackgroundColor(color);
    }

    @Override
    public void onClick(View v) {
        // When this runs, the CheckBox has already toggled itself, so clicking a box that was
        // checked leaves it unchecked. Each case therefore forces the clicked box on and its
        // partner off before storing the flag, which keeps one box of each pair checked.
        switch (v.getId()) {
            case R.id.cb_light_skin:
                lightSkinCheckBox.setChecked(true);
                darkSkinCheckBox.setChecked(false);
                // false stores the light skin; applyTheme then re-reads it and switches every
                // colour and drawable.
                WeatherUtils.putBooleanPref(context,
                        "vn.prirovia.apps.smart.compass_preferences",
                        "vn.prirovia.apps.smart.compass_preferences.skin", false);
                applyTheme();
                break;
            case R.id.cb_fahrenheit:
                fahrenheitCheckBox.setChecked(true);
                celsiusCheckBox.setChecked(false);
                WeatherUtils.putBooleanPref(context,
                        "vn.prirovia.apps.smart.compass_preferences",
                        "vn.prirovia.apps.smart.compass_preferences.temperature_celsius",
                        false);
                // A unit change does not alter colours, but the two boxes swapped their checked
                // state, so their drawables must be refreshed.
                applyTheme();
                break;
            case R.id.cb_miles:
                milesCheckBox.setChecked(true);
                kilometersCheckBox.setChecked(false);
                WeatherUtils.putBooleanPref(context,
                        "vn.prirovia.apps.smart.compass_preferences",
                        "vn.prirovia.apps.smart.compass_preferences.distance_meter",
                        false);
                applyTheme();
                break;
            case R.id.cb_magnetic:
                magneticCheckBox.setChecked(true);
                trueNorthCheckBox.setChecked(false);
                // magnetic_north is stored as true here and as false in the true north case below.
                WeatherUtils.putBooleanPref(context,
                        "vn.prirovia.apps.smart.compass_preferences",
                        "vn.prirovia.apps.smart.compass_preferences.magnetic_north",
                        true);
                applyTheme();
                break;
            case R.id.cb_dark_skin:
                darkSkinCheckBox.setChecked(true);
                lightSkinCheckBox.setChecked(false);
                WeatherUtils.putBooleanPref(context,
                        "vn.prirovia.apps.smart.compass_preferences",
                        "vn.prirovia.apps.smart.compass_preferences.skin", true);
                applyTheme();
                break;
            case R.id.cb_celsius:
                celsiusCheckBox.setChecked(true);
                fahrenheitCheckBox.setChecked(false);
                WeatherUtils.putBooleanPref(context,
                        "vn.prirovia.apps.smart.compass_preferences",
                        "vn.prirovia.apps.smart.compass_preferences.temperature_celsius",
                        true);
                applyTheme();
                break;
            case R.id.cb_kilometers:
                kilometersCheckBox.setChecked(true);
                milesCheckBox.setChecked(false);
                WeatherUtils.putBooleanPref(context,
                        "vn.prirovia.apps.smart.compass_preferences",
                        "vn.prirovia.apps.smart.compass_preferences.distance_meter",
                        true);
                applyTheme();
                break;
            case R.id.cb_true_north:
                trueNorthCheckBox.setChecked(true);
                magneticCheckBox.setChecked(false);
                WeatherUtils.putBooleanPref(context,
                        "vn.prirovia.apps.smart.compass_preferences",
                        "vn.prirovia.apps.smart.compass_preferences.magnetic_north",
                        false);
                applyTheme();
                break;
            // Ids that were not registered in onCreateView are ignored.
            default:
                break;
        }
    }
}
