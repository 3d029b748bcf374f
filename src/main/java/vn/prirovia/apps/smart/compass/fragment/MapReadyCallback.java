/*
 * Centres the map of a MapFragment once it has loaded, using the map's my-location fix when there
 * is one and otherwise the coordinates saved in the compass preferences.
 */
package vn.prirovia.apps.smart.compass.fragment;

import android.location.Location;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import vn.prirovia.apps.smart.compass.weather.service.WeatherUtils;

class MapReadyCallback implements GoogleMap.OnMapLoadedCallback {
	final MapFragment fragment;
	MapReadyCallback(MapFragment pFragment) {
		fragment = pFragment;
	}

	@Override
	public void onMapLoaded() {
		// Null when the my-location layer is off or has no fix yet, which is the case that falls
		// back to preferences.
		Location myLocation = fragment.map.getMyLocation();
		double lat, lng;
		if (myLocation != null) {
			lat = myLocation.getLatitude();
			lng = myLocation.getLongitude();
		} else {
			lat = WeatherUtils
					.getFloatPref(fragment.context,
							"vn.prirovia.apps.smart.compass_preferences",
							"vn.prirovia.apps.smart.compass_preferences.location.lat");
			lng = WeatherUtils
					.getFloatPref(fragment.context,
							"vn.prirovia.apps.smart.compass_preferences",
							"vn.prirovia.apps.smart.compass_preferences.location.lng");
		}
		LatLng latLng = new LatLng(lat, lng);
		CameraPosition cameraPosition = new CameraPosition.Builder()
				.target(latLng)
				.zoom(14f)
				.build();
		// moveCamera jumps straight to zoom 14 with no animation.
		fragment.map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
	}
}
