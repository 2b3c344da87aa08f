/*
 * Turns accelerometer readings into a tilt pair, each value from -60 to 60, and passes it to one
 * OrientationListener. The constructor finds the accelerometer and builds the event listener.
 * start registers it at game rate and stop unregisters it, so readings arrive only between those
 * two calls. Each event reads the current listener, so setListener may be called at any time.
 */
package com.ralretia;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class GravitySensor {
	private SensorManager sensorManager;
	private Sensor sensor;
	private SensorEventListener sensorListener = null;
	private OrientationListener listener;

	public interface OrientationListener {
		public void onTilt(int forward, int side);
	}

	public void setListener(OrientationListener listener) {
		this.listener = listener;
	}

	public GravitySensor(Context context) {
		sensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);
		sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

		sensorListener = new SensorEventListener() {
			@Override
			public void onSensorChanged(SensorEvent event) {
				if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
					// Values are scaled to tenths and truncated, then a dead band of 10 is removed
					// on each axis. For example, 3.4 becomes 34 and then 24, and any reading from
					// -1.09 to 1.09 becomes 0.
					int y = (int) (event.values[1] * 10);
					int x = (int) (event.values[0] * 10);
					if (y > 10)
						y -= 10;
					else if (y < -10)
						y += 10;
					else
						y = 0;
					if (x > 10)
						x -= 10;
					else if (x < -10)
						x += 10;
					else
						x = 0;

					// Clamps both axes to ±60, so a reading of 8.0 becomes 80, then 70, then 60.
					y = (y > 60) ? 60 : y;
					x = (x > 60) ? 60 : x;

					y = (y < -60) ? -60 : y;
					x = (x < -60) ? -60 : x;

					if (listener != null) {
						// The y axis is sent as forward and the x axis as side.
						listener.onTilt(y, x);
					}
				}
			}

			@Override
			public void onAccuracyChanged(Sensor sensor, int accuracy) {
			}
		};

	}

	public void start() {
		if (sensorListener != null) {
			sensorManager.registerListener(sensorListener, sensor,
					SensorManager.SENSOR_DELAY_GAME);
		}

	}

	public void stop() {
		if (sensorListener != null) {
			sensorManager.unregisterListener(sensorListener);
		}
	}

}
