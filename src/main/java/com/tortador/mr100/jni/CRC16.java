/*
 * Exposes a native routine that returns an integer checksum computed over a byte array.
 */
package com.tortador.mr100.jni;

public class CRC16 {
    public static native int getChecksum(byte[] b);
}
