/*
 * Maps tilt from GravitySensor onto the pitch and roll channels, the same slots the right touch
 * stick writes. It also moves the shared right knob point so the Rudder view draws the tilt.
 */
package com.ralretia.control;

import com.tortador.mr100.app.H264Activity;
import com.ralretia.GravitySensor;
import com.ralretia.geometry.Geometry;
import com.ralretia.protocol.ControlPacket;
import com.ralretia.views.Rudder;

public class TiltController implements GravitySensor.OrientationListener {

	int range, pixelSize;

	public TiltController(int pixels, int range) {
		this.pixelSize = pixels;
		this.range = range;

	}

	@Override
	public void onTilt(int forward, int side) {
		// While controls are locked, neither the channels nor the knob change.
		if (H264Activity.isLockControl)
			return;
		// A forward value of 60 gives 128+128 = 256, clamped to 255, and -60 gives 0.
		int pitch = forward * 128 / 60;
		int roll = side * 128 / 60;
		pitch += 128;
		roll = 128 - roll;
		pitch = (pitch < 0) ? 0 : pitch;
		pitch = (pitch > 255) ? 255 : pitch;
		roll = (roll < 0) ? 0 : roll;
		roll = (roll > 255) ? 255 : roll;

		ControlPacket.channels[1] = pitch;
		ControlPacket.channels[2] = roll;
		// Forward tilt moves the knob along x and side tilt moves it along y, by up to 125/960 of
		// pixelSize at full tilt.
		int knobX = Rudder.rightBase.x + forward * 125 * pixelSize / 960 / 60;
		int knobY = Rudder.rightBase.y + side * 125 * pixelSize / 960 / 60;
		// Beyond 115/960 of pixelSize, the knob is pinned on that circle around the base, along
		// the line toward the tilted position.
		if (Geometry.distance(Rudder.rightBase.x, Rudder.rightBase.y, knobX,
				knobY) > pixelSize * 115 / 960) {
			Rudder.rightKnob = Geometry.pointAt(knobX, knobY,
					Rudder.rightBase.x, Rudder.rightBase.y, pixelSize * 115
							/ 960);

		} else {
			Rudder.rightKnob.x = knobX;
			Rudder.rightKnob.y = knobY;
		}

	}
}
