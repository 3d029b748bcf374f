// Stand-in for the maps library's GoogleMap (a renderer): the my-location fix
// comes from the device's LocationManager, the camera is kept and shown as text on the MapView.
// Only the members MapFragment and MapReadyCallback call.
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.Locale;

import com.google.android.gms.maps.model.CameraPosition;

public class GoogleMap {

    public static final int MAP_TYPE_TERRAIN = 3;

    /** Called once the map has loaded. */
    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    private boolean myLocationEnabled;

    GoogleMap(MapView view) {
        this.view = view;
    }

    /** Turns the my-location layer on or off. */
    public void setMyLocationEnabled(boolean enabled) {
        // No location permission is checked here, while the library throws SecurityException
        // without it.
        myLocationEnabled = enabled;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** The stand-in draws no tiles, so every map type looks the same. */
    public void setMapType(int type) {
    }

    /** Sets the on-loaded callback; the map is loaded at once and calls it on the main thread. */
    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapLoaded();
            }
        });
    }

    /** The my-location fix: the device's last known one, GPS first, or null with the layer off. */
    public Location getMyLocation() {
        // With the layer off, this returns null, where the library's GoogleMap throws
        // IllegalStateException.
        if (!myLocationEnabled) {
            return null;
        }
        LocationManager lm = (LocationManager) view.getContext()
                .getSystemService(Context.LOCATION_SERVICE);
        Location location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        return location != null ? location : lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    }

    /** Moves the camera and shows its target and zoom. */
    public void moveCamera(CameraUpdate update) {
        CameraPosition position = update.position;
        view.setText(String.format(Locale.US, "%.5f, %.5f zoom %.1f",
                position.target.latitude, position.target.longitude, position.zoom));
    }
}
