package vn.prirovia.apps.smart.compass.fragment;

import android.location.Location;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.e;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import vn.prirovia.apps.smart.compass.weather.service.WeatherUtils;

/**
 * When the map calls back, the camera is centred on the map's own location, or on the coordinates
 * SensorLocationFragment saved if the map has none.
 */
class MapReadyCallback implements e {
	final MapFragment fragment;
	MapReadyCallback(MapFragment pFragment) {
		fragment = pFragment;
	}

	@Override
	public void a() {
		Location myLocation = fragment.map.a();
		double lat, lng;
		if (myLocation != null) {
			lat = myLocation.getLatitude();
			lng = myLocation.getLongitude();
		} else {
			// If nothing was ever saved, whatever getFloatPref returns for a missing key is used
			// as is.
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
				.a(14f)
				.build();
		fragment.map.a(CameraUpdateFactory.newCameraPosition(cameraPosition));
	}
}
