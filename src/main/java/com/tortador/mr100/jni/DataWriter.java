/*
 * Declares an output sink that accepts single bytes, whole or sliced byte arrays, and packets.
 */
package com.tortador.mr100.jni;

public interface DataWriter {
	public abstract void writeByte(int msg);

	public abstract void write(byte[] msg);

	public abstract void write(byte[] data, int begin, int end);

	public abstract void writePacket(byte[] msg);
}
