/*
 * Turns accelerometer readings into tilt steps for the up/down and left/right axes and passes them
 * to a listener. Each x or y value is scaled by 10 and cut to an int. A dead zone of
 * ±SENSOR_MIN_ROTATE maps to 0, larger values are moved 10 toward zero, and the result is clamped
 * to ±SENSOR_ROTATE_LEVEL. Readings arrive only between register and unregister, and the callback
 * can be set or replaced at any time.
 */
package com.ralretia.gd145.common;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class GravitySensor {

	public final static int SENSOR_MIN_ROTATE = 10;
	public final static int SENSOR_ROTATE_LEVEL = 60;
	public final static int SENSOR_MAX_ROTATE = SENSOR_ROTATE_LEVEL + SENSOR_MIN_ROTATE;

	private SensorManager mSensorManager;
	private Sensor mSensor;
	private GravitySensorListener mCallback;
	private SensorEventListener mSensorEventListener = null;

	public GravitySensor(Context context) {
		mSensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);
		mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		mSensorEventListener = new SensorEventListener() {
			@Override
			public void onSensorChanged(SensorEvent event) {
				if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
					// Example: 4.57 becomes 45, then 35 after the dead-zone shift; 9.8 becomes 98,
					// then 88, then is clamped to 60.
					int y = (int) (event.values[1] * 10);// 暂时只需要这两个参数，上下左右漂移
					int x = (int) (event.values[0] * 10);// 暂时只需要这两个参数，上下左右漂移
					// Values from -10 to 10 inclusive become 0, so small tilts produce no
					// movement.
					if (y > SENSOR_MIN_ROTATE)// down
						y -= SENSOR_MIN_ROTATE;
					else if (y < -SENSOR_MIN_ROTATE)// up
						y += SENSOR_MIN_ROTATE;
					else
						y = 0;

					if (x > SENSOR_MIN_ROTATE)// left
						x -= SENSOR_MIN_ROTATE;
					else if (x < -SENSOR_MIN_ROTATE)// right
						x += SENSOR_MIN_ROTATE;
					else
						x = 0;

					if (y > SENSOR_ROTATE_LEVEL)// down
						y = SENSOR_ROTATE_LEVEL;
					if (x > SENSOR_ROTATE_LEVEL)// left
						x = SENSOR_ROTATE_LEVEL;

					if (y < -SENSOR_ROTATE_LEVEL)// up
						y = -SENSOR_ROTATE_LEVEL;
					if (x < -SENSOR_ROTATE_LEVEL)// right
						x = -SENSOR_ROTATE_LEVEL;

					// Events that arrive before a callback is set are dropped; y is passed first,
					// then x.
					if (mCallback != null) {
						mCallback.onSensorEvent(y, x);
					}
				}
			}

			public void onAccuracyChanged(Sensor sensor, int accuracy) {

			}
		};
	}

	public void register() {
		if (mSensorEventListener != null) {
			// SENSOR_DELAY_GAME asks for a faster event rate than the normal UI rate.
			mSensorManager.registerListener(mSensorEventListener, mSensor,
					SensorManager.SENSOR_DELAY_GAME);
		}
	}

	public void unregister() {
		if (mSensorEventListener != null) {
			mSensorManager.unregisterListener(mSensorEventListener);
		}
	}

	public void setOnSensorListener(GravitySensorListener callback) {
		mCallback = callback;
	}

	public static interface GravitySensorListener {
		public void onSensorEvent(int y, int x);
	}

}
