/*
 * Shows a terrain map with the my-location layer, the coordinates with a GPS accuracy line, and a
 * compass image turned against the heading. onCreateView inflates the layout, forwards onCreate
 * and onResume to the MapView, initialises the maps library, configures the map and then binds the
 * text and image views. Once the map loads, MapReadyCallback moves the camera. Location events
 * update the coordinate text after the base class saves the fix; sensor events update the heading
 * text and animate the compass image.
 */
package vn.prirovia.apps.smart.compass.fragment;

import android.hardware.SensorEvent;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;

import vn.prirovia.apps.smart.compass.R;
import vn.prirovia.apps.smart.compass.base.SensorLocationFragment;
import vn.prirovia.apps.smart.compass.weather.service.WeatherUtils;

public class MapFragment extends SensorLocationFragment {

	private View rootView;

	private MapView mapView;
	private TextView degreeText;
	private TextView locationText;
	private ImageView compassLayer;
	/**
	 * Static, so it is shared by every instance and survives recreation; it holds the angle the
	 * last animation ended at, so the next one starts there.
	 */
	private static float currentDegree = 0f;

	/**
	 * Package-private so MapReadyCallback can read it; set in initMap.
	 */
	GoogleMap map;

	private void initMap() {
		// Gets GoogleMap from the MapView and does initialization stuff
		map = mapView.getMap();
		// Enabling my-location can throw, for example a SecurityException without location
		// permission; the error is logged and setup continues.
		try {
			map.setMyLocationEnabled(true);
		} catch (Exception ex) {
			Log.e("err", ex.getMessage());
		}
		map.getUiSettings().a(true);
		map.getUiSettings().b(true);
		map.getUiSettings().c(true);
		map.getUiSettings().d(false);
		map.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
		// Camera placement waits until the map has loaded.
		map.setOnMapLoadedCallback(new MapReadyCallback(this));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_map, container, false);
		mapView = (MapView) rootView.findViewById(R.id.map);
		// The MapView needs the fragment's lifecycle forwarded; onCreate must reach it before
		// initMap reads its map.
		mapView.onCreate(savedInstanceState);
		mapView.onResume();
		try {
			MapsInitializer.initialize(getActivity().getApplicationContext());
		} catch (Exception e) {
			e.printStackTrace();
		}
		initMap();

		degreeText = (TextView) rootView.findViewById(R.id.degree);
		locationText = (TextView) rootView.findViewById(R.id.location);
		compassLayer = (ImageView) rootView.findViewById(R.id.compass_layer);
		return rootView;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onLocationChanged(Location loc) {
		super.onLocationChanged(loc);
		// Two lines: the formatted coordinates, then the GPS accuracy text.
		locationText.setText(WeatherUtils.formatCoordinates(loc.getLatitude(), loc.getLongitude()) +
				"\n" +
				WeatherUtils.getGpsAccuracyText());
	}

	public void onSensorChanged(SensorEvent event) {
		super.onSensorChanged(event);

		float degree = Math.round(event.values[0]);

		// Same sectors as GpsFragment: 300 is not below 293 but is below 338, so it reads NW.
		String direction = degree < 23 ? context.getString(R.string.directions_n) :
				degree < 68 ? context.getString(R.string.directions_ne) :
				degree < 113 ? context.getString(R.string.directions_e) :
						degree < 158 ? context.getString(R.string.directions_se) :
								degree < 203 ? context.getString(R.string.directions_s) :
										degree < 248 ? context.getString(R.string.directions_sw) :
												degree < 293 ? context.getString(R.string.directions_w) :
														degree < 338 ? context.getString(R.string.directions_nw) :
																context.getString(R.string.directions_n);
		degreeText.setText(Float.toString(degree).replace(".0", "") + '\u00B0' + " " + direction);
		// create a rotation animation (reverse turn degree degrees)
		RotateAnimation ra = new RotateAnimation(
				currentDegree,
				-degree,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF,
				0.5f);

		// how long the animation will take place
		ra.setDuration(50);

		// keep the final rotation after the animation ends
		ra.setFillAfter(true);

		// Start the animation
		compassLayer.startAnimation(ra);
		// The image turns opposite to the heading: at 90 it ends at -90, which becomes the start
		// angle of the next animation.
		currentDegree = -degree;
	}
}
