/*
 * Holds the shared control state as statics and packs it into an 11-byte frame: a header, eight
 * data bytes, a checksum and a footer. Controllers write channels, and reset seeds the centre
 * values and the frame. buildPacket copies the current values into the same static packet array on
 * every call and returns that array.
 */
package com.ralretia.protocol;

import android.util.Log;

public class ControlPacket {

	public static int range = 256;
	public static int center = range / 2;

	public static byte[] packet = new byte[11];
	// index 0 holds the switch bits
	public static int[] channels = new int[5];
	public static int throttle = 64;
	public static int pitch = 64;
	public static int roll = 64;
	public static boolean active = false;

	public static String toHex(byte[] buf) {
		StringBuffer strBuf = new StringBuffer();
		for (byte b : buf) {
			// Masking with 0xff prints bytes above 127 as two hex digits instead of a
			// sign-extended value.
			strBuf.append(String.format("%02x", b & 0xff) + " ");
		}
		return strBuf.toString();
	}

	public static void reset() {
		// reset leaves channels[3] and the switch bits in channels[0] unchanged.
		channels[1] = 0x80;
		channels[2] = 0x80;
		channels[4] = 0x80;
		throttle = 64;
		pitch = 64;
		roll = 64;

		packet[0] = (byte) 0xcc; // header
		packet[1] = (byte) 0x00;
		packet[2] = (byte) 0x00;
		packet[3] = (byte) 0x00;
		packet[4] = (byte) 0x00;
		packet[5] = (byte) 0x00;
		packet[6] = (byte) 0x00;
		packet[7] = (byte) 0x00;
		packet[8] = (byte) 0x00;
		packet[9] = checksum(packet); // sum
		packet[10] = (byte) 0x33; // footer

	}

	public static void setBit(int b) {
		channels[0] |= 1 << b;
	}

	private static byte checksum(byte buf[]) {
		int sum = 0;
		// Sums bytes 1 to 8 as signed values and returns 0xFF minus the sum, cut to a byte. For
		// example, body bytes 0x10 and 0x20 sum to 48, giving 207 (0xCF).
		for (int i = 1; i < buf.length - 2; i++) {
			sum += buf[i];
		}
		return (byte) (0xFF - sum);
	}

	public static void clearBit(int b) {
		channels[0] &= ~(1 << b);
	}

	public static byte[] buildPacket() {

		// A throttle below 25 is sent as 0.
		if (ControlPacket.channels[3] < 25)
			ControlPacket.packet[1] = (byte) 0x00;
		else
			ControlPacket.packet[1] = (byte) ControlPacket.channels[3];
		ControlPacket.packet[2] = (byte) ControlPacket.channels[4];
		ControlPacket.packet[3] = (byte) ControlPacket.throttle;
		ControlPacket.packet[4] = (byte) ControlPacket.channels[2];
		ControlPacket.packet[5] = (byte) ControlPacket.channels[1];
		ControlPacket.packet[6] = (byte) ControlPacket.roll;
		ControlPacket.packet[7] = (byte) ControlPacket.pitch;

		ControlPacket.packet[8] = (byte) ControlPacket.channels[0];
		// Computed after bytes 1 to 8 are filled, so it covers the values just written.
		ControlPacket.packet[9] = ControlPacket.checksum(ControlPacket.packet);
		Log.e("send  : ", ControlPacket.toHex(packet));
		return packet;
	}

	public static void setAux3() {
		setBit(3);
	}

	public static void clearAux3() {
		clearBit(3);
	}

	public static void setAux5() {
		setBit(5);
	}

	public static void clearAux5() {
		clearBit(5);
	}

	public static void setAux4() {
		setBit(4);
	}

	public static void clearAux4() {
		clearBit(4);
	}

	/**
	 * Bits 6 and 7 of the switch byte select the mode: both clear, bit 6 only, or bit 7 only.
	 */
	public static void setMode1() {
		clearBit(6);
		clearBit(7);
	}

	public static void setMode2() {
		setBit(6);
		clearBit(7);
	}

	public static void setMode3() {
		clearBit(6);
		setBit(7);
	}

}
