/*
 * Packs numbers into little-endian byte arrays and computes the CRC16 checksum of a command frame.
 * FrameBuilder uses the int, float and short packers to fill payloads and CRC bytes. computeCrc
 * runs before the CRC bytes are written, because stripHeader excludes them anyway.
 */
package com.tortador.awlink;

import com.tortador.mr100.jni.CRC16;

/**
 * 字节数组工具
 */
public class ByteUtil {

    /**
     * 校验
     */
    public static int computeCrc(byte[] bytes) {
        return CRC16.getChecksum(stripHeader(bytes));
    }

    /**
     * 浮点转为byte[]
     */
    public static byte[] floatToBytes(float value) {
        int bits = Float.floatToIntBits(value);
        // The IEEE 754 bit pattern is packed, so a float takes the same 4 bytes as an int.
        return intToBytes(bits);
    }

    /**
     * int转byte[]
     */
    public static byte[] intToBytes(int value) {
        // Little-endian: 0x12345678 becomes {0x78, 0x56, 0x34, 0x12}.
        byte[] result = new byte[4];
        result[0] = (byte) (value & 0x000000ff);

        //按位操作
        result[1] = (byte) ((value & 0x0000ff00) >> 8);

        result[2] = (byte) ((value & 0x00ff0000) >> 16);

        result[3] = (byte) ((value & 0xff000000) >> 24);
        return result;
    }

    public static byte[] shortToBytes(int value) {
        // 取int的低两个字节, 低位在前
        byte[] result = new byte[2];
        // Bits above 16 are dropped: 0x1ABCD becomes {0xCD, 0xAB}.
        result[0] = (byte) (value & 0x000000ff);

        //按位操作
        result[1] = (byte) ((value & 0x0000ff00) >> 8);
        return result;
    }

    /**
     * 去掉数组起始字节,和最后两个校验码的字节,
     */
    private static byte[] stripHeader(byte[] in) {
        // Byte 1 is the payload length, so this copies the length, pad, main and sub bytes plus
        // the payload. A 2-byte payload copies indexes 1 through 6.
        int length = in[1] + 4;
        byte[] out = new byte[length];
        for (int i = 0; i < length; i++) {
            out[i] = in[i + 1];
        }
        return out;
    }

}
