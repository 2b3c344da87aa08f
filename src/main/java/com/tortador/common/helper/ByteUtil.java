package com.tortador.common.helper;

/**
 * Byte helpers for the main screen's logs.
 */
public class ByteUtil {

    /**
     * Gives one byte as two uppercase hex digits, e.g. 0x0A gives "0A".
     */
    public static String toHexString(byte b) {
        return HexUtils.toHex(new byte[] { b });
    }
}
