package com.tortador.common.helper;

/**
 * Hex dumps of frames for the logs.
 */
public class HexUtils {

    public static String toHex(byte[] data) {
        // A null array gives an empty string, because the length passed is 0.
        return toHexPrefix(data, data == null ? 0 : data.length);
    }

    /**
     * The first length bytes as two hex digits each, separated by spaces.
     */
    public static String toHexPrefix(byte[] data, int length) {
        StringBuilder sb = new StringBuilder();
        // length must not exceed data.length, or indexing throws. Bytes {0x0A, 0xFF} give "0A FF".
        for (int i = 0; i < length; i++) {
            if (i > 0) sb.append(' ');
            // The 0xff mask turns a negative byte into 0..255, so -1 prints as FF.
            sb.append(String.format("%02X", data[i] & 0xff));
        }
        return sb.toString();
    }
}
