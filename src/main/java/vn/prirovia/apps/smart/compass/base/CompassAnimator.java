/*
 * Rotates an image about its centre so that it follows the device heading. start registers this
 * object for orientation events and records whether that worked. stop unregisters it. Each event
 * runs a short rotation from the last target angle to the new one, so consecutive events join up
 * without jumps.
 */
package vn.prirovia.apps.smart.compass.base;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/**
 * Turns a compass image to minus the heading while it runs: listens to the orientation sensor
 * between start() and stop(), which may each be called more than once.
 */
public class CompassAnimator implements SensorEventListener {

	private final SensorManager sensorManager;
	private final ImageView compassLayer;
	private boolean running;
	// The next animation starts where the last one stopped.
	private float currentDegree = 0f;

	public CompassAnimator(Context context, ImageView compassLayer) {
		this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		this.compassLayer = compassLayer;
	}

	public void start() {
		if (!running) {
			// running takes registerListener's result. If the device has no orientation sensor, it
			// stays false, so stop does nothing and a later start tries again.
			running = sensorManager.registerListener(this,
					sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
					SensorManager.SENSOR_DELAY_GAME);
		}
	}

	public void stop() {
		if (running) {
			sensorManager.unregisterListener(this);
			running = false;
		}
	}

	public void onSensorChanged(SensorEvent event) {
		// values[0] is the azimuth in degrees, rounded to a whole number: 44.6 gives 45, and the
		// target is -45. Turning the image against the device keeps its north pointing north.
		float degree = Math.round(event.values[0]);
		RotateAnimation ra = new RotateAnimation(currentDegree, -degree,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		ra.setDuration(50);
		// Without fill-after, the image would jump back to 0 degrees once each 50 ms animation
		// ends, until the next event arrived.
		ra.setFillAfter(true);
		compassLayer.startAnimation(ra);
		currentDegree = -degree;
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
