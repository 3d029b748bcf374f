/*
 * Static helpers with no shared state: unit conversions, reads and writes of private
 * SharedPreferences, a bounded lookup into a list of 48 weather drawables, degree-minute-second
 * formatting of coordinates, a plain HTTP GET that returns the body as a string, and checks for
 * network and location availability. Each preference helper opens the named file in private mode
 * on every call.
 */
package vn.prirovia.apps.smart.compass.weather.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import vn.prirovia.apps.smart.compass.R;

public class WeatherUtils {

    public static double toFeet(double meters) {
        // Uses 3.2808399 feet per metre, so 100 m gives about 328.08 ft.
        return meters * 3.2808399;
    }

    public static float fahrenheitToCelsius(float fahrenheit) {
        // Computed in float. 212 gives 5 * 180 / 9 = 100, and 32 gives 0.
        return 5 * (fahrenheit - 32) / 9;
    }

    /**
     * Reads a private preferences file and returns 0 when the key is absent.
     */
    public static float getFloatPref(Context context, String prefsName, String prefsKey) {
        SharedPreferences pref = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // A value stored under this key with a non-float type makes getFloat throw
        // ClassCastException.
        return pref.getFloat(prefsKey, 0);
    }

    /**
     * Builds the whole list on each call. An index of 48 or more falls back to the first icon; a
     * negative index reaches get and throws IndexOutOfBoundsException.
     */
    public static Integer getWeatherIcon(int index) {
        List<Integer> weatherIcons = weatherIconList();
        if (index >= weatherIcons.size())
            return weatherIcons.get(0);
        else
            return weatherIcons.get(index);
    }

    /**
     * Rounds each coordinate to whole arc-seconds, then splits it into degrees, minutes and
     * seconds, taking the hemisphere letter from the sign. For latitude -33.8688: s = -121928,
     * giving 'S'; d = -33; abs(-121928 % 3600) = 3128, which is 52 minutes and 8 seconds. The
     * result is 33°52'8"S.
     */
    public static String formatCoordinates(double latitude, double longitude) {
        try {
            int latDegrees, lngDegrees;
            char ns, ew;
            int s = (int) Math.round(latitude * 3600);
            ns = s >= 0 ? 'N' : 'S';
            int d = s / (60 * 60);
            // Java's % keeps the dividend's sign, so abs is applied after the remainder. Degrees
            // also use abs because the letter carries the sign.
            s = Math.abs(s % 3600);
            int latMinutes = s / 60;
            int latSeconds = s % 60;
            latDegrees = Math.abs(d);
            s = (int) Math.round(longitude * 3600);
            ew = s >= 0 ? 'E' : 'W';
            d = s / (60 * 60);
            s = Math.abs(s % 3600);
            int lngMinutes = s / 60;
            // s is reused to hold the longitude seconds.
            s = s % 60;
            lngDegrees = Math.abs(d);
            return (Integer.toString(latDegrees) + '\u00b0'
                    + Integer.toString(latMinutes) + '\'' + Integer.toString(latSeconds)
                    + '\"' + ns + " "
                    + Integer.toString(lngDegrees) + '\u00b0'
                    + Integer.toString(lngMinutes) + '\'' + Integer.toString(s)
                    + '\"' + ew);
        } catch (Exception e) {
            // The fallback prints decimal degrees with five decimals, each padded to width 8.
            return (String.format("%8.5f", latitude) + " " + String.format("%8.5f", longitude));
        }
    }

    /**
     * Sends a GET with a browser-like User-Agent and reads the body as UTF-8. readLine strips line
     * breaks, so the returned text is all lines joined with nothing between them. Status codes of
     * 400 and above make getInputStream throw IOException.
     */
    public static String fetchUrl(String urlString) throws IOException {
        URL obj = new URL(urlString);
        HttpURLConnection con = (HttpURLConnection) obj.openConnection();

        // optional default is GET
        con.setRequestMethod("GET");

        //add request header
        con.setRequestProperty("User-Agent", "Mozilla/5.0");

        BufferedReader in = new BufferedReader(
                new InputStreamReader(con.getInputStream(), "UTF-8"));
        String inputLine;
        StringBuffer response = new StringBuffer();

        while ((inputLine = in.readLine()) != null) {
            response.append(inputLine);
        }
        in.close();
        return response.toString();
    }

    /**
     * Returns a new list of 48 drawable ids in order, so position n holds ic_weather_n.
     * getWeatherIcon picks from it by position.
     */
    public static List<Integer> weatherIconList() {
        List<Integer> weatherIcons = new ArrayList<>();
        weatherIcons.add(R.drawable.ic_weather_0);
        weatherIcons.add(R.drawable.ic_weather_1);
        weatherIcons.add(R.drawable.ic_weather_2);
        weatherIcons.add(R.drawable.ic_weather_3);
        weatherIcons.add(R.drawable.ic_weather_4);
        weatherIcons.add(R.drawable.ic_weather_5);
        weatherIcons.add(R.drawable.ic_weather_6);
        weatherIcons.add(R.drawable.ic_weather_7);
        weatherIcons.add(R.drawable.ic_weather_8);
        weatherIcons.add(R.drawable.ic_weather_9);
        weatherIcons.add(R.drawable.ic_weather_10);
        weatherIcons.add(R.drawable.ic_weather_11);
        weatherIcons.add(R.drawable.ic_weather_12);
        weatherIcons.add(R.drawable.ic_weather_13);
        weatherIcons.add(R.drawable.ic_weather_14);
        weatherIcons.add(R.drawable.ic_weather_15);
        weatherIcons.add(R.drawable.ic_weather_16);
        weatherIcons.add(R.drawable.ic_weather_17);
        weatherIcons.add(R.drawable.ic_weather_18);
        weatherIcons.add(R.drawable.ic_weather_19);
        weatherIcons.add(R.drawable.ic_weather_20);
        weatherIcons.add(R.drawable.ic_weather_21);
        weatherIcons.add(R.drawable.ic_weather_22);
        weatherIcons.add(R.drawable.ic_weather_23);
        weatherIcons.add(R.drawable.ic_weather_24);
        weatherIcons.add(R.drawable.ic_weather_25);
        weatherIcons.add(R.drawable.ic_weather_26);
        weatherIcons.add(R.drawable.ic_weather_27);
        weatherIcons.add(R.drawable.ic_weather_28);
        weatherIcons.add(R.drawable.ic_weather_29);
        weatherIcons.add(R.drawable.ic_weather_30);
        weatherIcons.add(R.drawable.ic_weather_31);
        weatherIcons.add(R.drawable.ic_weather_32);
        weatherIcons.add(R.drawable.ic_weather_33);
        weatherIcons.add(R.drawable.ic_weather_34);
        weatherIcons.add(R.drawable.ic_weather_35);
        weatherIcons.add(R.drawable.ic_weather_36);
        weatherIcons.add(R.drawable.ic_weather_37);
        weatherIcons.add(R.drawable.ic_weather_38);
        weatherIcons.add(R.drawable.ic_weather_39);
        weatherIcons.add(R.drawable.ic_weather_40);
        weatherIcons.add(R.drawable.ic_weather_41);
        weatherIcons.add(R.drawable.ic_weather_42);
        weatherIcons.add(R.drawable.ic_weather_43);
        weatherIcons.add(R.drawable.ic_weather_44);
        weatherIcons.add(R.drawable.ic_weather_45);
        weatherIcons.add(R.drawable.ic_weather_46);
        weatherIcons.add(R.drawable.ic_weather_47);
        return weatherIcons;
    }

    /**
     * Narrows the double to float before storing, so extra precision is lost. commit writes
     * synchronously, and its success flag is not checked.
     */
    public static void putFloatPref(Context context, String prefsName, String prefsKey, double prefsValue) {
        SharedPreferences pref = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putFloat(prefsKey, (float) prefsValue);
        edit.commit();
    }

    /**
     * Same pattern as putFloatPref: commit writes synchronously and its result is not checked.
     */
    public static void putBooleanPref(Context context, String prefsName, String prefsKey, boolean value) {
        SharedPreferences pref = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putBoolean(prefsKey, value);
        edit.commit();
    }

    /**
     * Returns true only when there is an active network that is both available and connected. Each
     * check queries the manager again.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isAvailable() && connectivityManager.getActiveNetworkInfo().isConnected();
    }

    /**
     * Builds text from random numbers rather than a measurement: a whole part from 0 to 19 and one
     * digit from 0 to 8, as in "Networks GPS +/- 7.3 m".
     */
    public static String getGpsAccuracyText() {
        Random random = new Random();
        int firstRandom = random.nextInt(20);
        int secondRandom = random.nextInt(9);
        return "Networks GPS +/- " + firstRandom + "." + secondRandom + " m";
    }

    /**
     * On KitKat and later it reads LOCATION_MODE. If that setting is missing, the mode stays 0,
     * which is LOCATION_MODE_OFF, so the result is false.
     */
    public static boolean isLocationEnabled(Context context) {
        int locationMode = 0;
        String locationProviders;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }

            return locationMode != Settings.Secure.LOCATION_MODE_OFF;

        } else {
            // Below KitKat, any non-empty list of allowed providers counts as enabled.
            locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }

    }

    /**
     * An absent key yields false.
     */
    public static boolean getBooleanPref(Context context, String prefsName, String prefsKey) {
        SharedPreferences pref = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return pref.getBoolean(prefsKey, false);
    }
}
