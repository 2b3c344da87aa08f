/*
 * Converts stick offsets from the Rudder view into channel values from 0 to 255, centred on 128,
 * and stores them in ControlPacket.channels. The right stick sets slots 1 and 2, and the left
 * stick sets slots 3 and 4.
 */
package com.ralretia.control;

import com.ralretia.protocol.ControlPacket;
import com.ralretia.views.Rudder;

public class RudderController implements Rudder.RudderListener {
	private int deadZone = 28;
	/**
	 * Width of the yaw range left after the dead zone; dividing by it stretches 28..128 back onto
	 * 0..128.
	 */
	private float scale = (128 - deadZone);

	private int centerValue() {
		return 128;
	}

	@Override
	public void onRightStickMove(int x, int y, int range) {
		// x and y arrive within ±range, so the product over range spans ±128. A full push to the
		// right gives 256, which is clamped to 255, and an upward (negative) y raises roll.
		int pitch = ControlPacket.center + centerValue() * x / range;
		int roll = ControlPacket.center - centerValue() * y / range;

		pitch = (pitch < 0) ? 0 : pitch;
		pitch = (pitch > 255) ? 255 : pitch;
		roll = (roll < 0) ? 0 : roll;
		roll = (roll > 255) ? 255 : roll;
		ControlPacket.channels[1] = pitch;
		ControlPacket.channels[2] = roll;
	}

	@Override
	public void onLeftStickMove(int x, int y, int range) {

		int yaw = centerValue() * x / range;
		// With x at half range, yaw is 64, then (64-28)*128/100 = 46, so rudder becomes 174.
		if (yaw > deadZone || yaw < -deadZone) {
			if (yaw > deadZone)
				yaw = (int) ((yaw - deadZone) * 128 / scale);
			else
				yaw = (int) ((yaw + deadZone) * 128 / scale);
		} else {
			yaw = 0;
		}

		int rudder = ControlPacket.center + yaw;
		// Pushing the stick up (negative y) raises throttle; full up gives 256, clamped to 255.
		int throttle = ControlPacket.center - ControlPacket.center * y / range;

		rudder = (rudder < 0) ? 0 : rudder;
		rudder = (rudder > 255) ? 255 : rudder;
		throttle = (throttle < 0) ? 0 : throttle;
		throttle = (throttle > 255) ? 255 : throttle; 
		ControlPacket.channels[3] = (throttle >= 255) ? 255 : throttle; 
		ControlPacket.channels[4] = rudder;

	}

}
