/*
 * Converts primitive values to and from byte arrays. The short, int, long, float and double forms
 * put the lowest byte at index 0, while the char form puts the high byte first. Each getByteArray
 * overload returns a new array, and the matching get method reads it back from a given offset.
 * Float and double go through their raw IEEE 754 bit patterns and reuse the int and long code. The
 * main method round-trips one chosen type and prints each decoded value.
 */
package com.tortador.common.utils;

import java.nio.ByteOrder;

public class ByteArrayConveterLitterEndien {
    /**
     *
     * @param data char
     * @return byte array
     * @see #getChar
     */
    public static byte[] getByteArray(char data) {
        // Unlike the other types, a char is stored high byte first: 'A' (0x0041) becomes {0x00,
        // 0x41}. Only getChar, which reads the same order, restores it.
        byte[] bTmp = new byte[2];
        bTmp[0] = (byte) ((data & 0xff00) >> 8);
        bTmp[1] = (byte) (data & 0xff);

        return bTmp;
    }

    //byte to char
    public static char getChar(byte[] bRefArr, int iOffset) {
        char cTmp = 0;
        cTmp = (char) ((bRefArr[iOffset] << 8) // 高8位
                & 0xff00);
        // The low byte must be masked before the OR. Byte 0x80 promotes to 0xFFFFFF80, and
        // unmasked it would set every high bit, turning 0x1280 into 0xFF80.
        cTmp = (char) (cTmp | (char) (bRefArr[iOffset + 1] & 0xff)); // 低8位

        return cTmp;
    }

    //short to byte
    public static byte[] getByteArray(short data) {
        byte[] bTmp = new byte[2];
        // The low byte goes to index 0, so 0x1234 becomes {0x34, 0x12}.
        bTmp[1] = (byte) ((data & 0xff00) >> 8);
        bTmp[0] = (byte) (data & 0xff);

        return bTmp;
    }

    /**
     * @param data short array
     * @return byte Array
     * @see #getShort
     */
    public static byte[] getByteArray(short[] data) {
        // Each element takes two bytes, low byte first, at index 2*i. An empty input gives an
        // empty array.
        byte[] bTmp = new byte[2 * data.length];
        for (int i = 0; i < data.length; i++) {
            bTmp[2 * i + 1] = (byte) ((data[i] & 0xff00) >> 8);
            bTmp[2 * i] = (byte) (data[i] & 0xff);
        }

        return bTmp;
    }

    //byte[] to short
    public static short getShort(byte[] bRefArr, int iOffset) {
        short sTmp = 0;
        // getShort reads little-endian, low byte at iOffset, so it reverses getByteArray(short):
        // {0x34, 0x12} reads back as 0x1234.
        sTmp = (short) ((bRefArr[iOffset + 1] << 8) // 高8位
                & 0xff00);
        sTmp = (short) (sTmp | (short) (bRefArr[iOffset] & 0xff)); // 低8位

        return sTmp;
    }

    // int to byte array
    public static byte[] getByteArray(int data) {
        byte[] bTmp = new byte[4];
        // The arithmetic shift copies the sign bit into the upper bits, but the cast to byte keeps
        // only the low eight bits, so -1 becomes four 0xFF bytes.
        bTmp[3] = (byte) ((data & 0xff000000) >> 24);
        bTmp[2] = (byte) ((data & 0xff0000) >> 16);
        bTmp[1] = (byte) ((data & 0xff00) >> 8);
        bTmp[0] = (byte) (data & 0xff);

        return bTmp;
    }

    //byte array to int
    public static int getInt(byte[] bRefArr, int iOffset) {
        int iOutcome = 0;
        // Shift binds tighter than &, and & tighter than |, so each line places one byte and masks
        // off its sign extension. For example, {0x78, 0x56, 0x34, 0x12} gives 0x12345678. Four
        // bytes must exist from iOffset, or the array access throws.
        iOutcome = bRefArr[iOffset + 3] << 24 & 0xff000000;
        iOutcome = iOutcome | bRefArr[iOffset + 2] << 16 & 0xff0000;
        iOutcome = iOutcome | bRefArr[iOffset + 1] << 8 & 0xff00;
        iOutcome = iOutcome | bRefArr[iOffset] & 0xff;

        return iOutcome;
    }

    //float to byte
    public static byte[] getByteArray(float data) {
        // The float's bit pattern is encoded through the int form, and getFloat reverses it
        // through getInt and Float.intBitsToFloat.
        return getByteArray(Float.floatToIntBits(data));
    }

    // long to byte array
    public static byte[] getByteArray(long data) {
        byte[] bTmp = new byte[8];

        bTmp[7] = (byte) ((data >> 56) & 0xff);
        bTmp[6] = (byte) ((data >> 48) & 0xff);
        bTmp[5] = (byte) ((data >> 40) & 0xff);
        bTmp[4] = (byte) ((data >> 32) & 0xff);
        bTmp[3] = (byte) ((data >> 24) & 0xff);
        bTmp[2] = (byte) ((data >> 16) & 0xff);
        bTmp[1] = (byte) ((data >> 8) & 0xff);
        bTmp[0] = (byte) (data & 0xff);

        return bTmp;
    }

    //byte array to float
    public static float getFloat(byte[] bArr, int index) {
        return Float.intBitsToFloat(getInt(bArr, index));
    }

    //byte array to long
    public static long getLong(byte[] bArr, int index) {
        // Each byte is widened to long before it is shifted, because an int shift by 32 or more
        // would use the distance mod 32. Each mask drops the sign extension that the widening
        // adds.
        return (0xffL & (long) bArr[index + 0]) | (0xff00L & ((long) bArr[index + 1] << 8)) |
                (0xff0000L & ((long) bArr[index + 2] << 16)) | (0xff000000L & ((long) bArr[index + 3] << 24))
                | (0xff00000000L & ((long) bArr[index + 4] << 32))
                | (0xff0000000000L & ((long) bArr[index + 5] << 40))
                | (0xff000000000000L & ((long) bArr[index + 6] << 48))
                | (0xff00000000000000L & ((long) bArr[index + 7] << 56));
    }

    //double to byte array
    public static byte[] getByteArray(double data) {
        // As with float, the double's raw bits go through the long encoder, and getDouble reverses
        // this.
        return getByteArray(Double.doubleToLongBits(data));
    }

    //byte array to double
    public static double getDouble(byte[] bArray, int index) {
        return Double.longBitsToDouble(getLong(bArray, index));
    }

    public static void main(String[] args) {
        // Prints the platform's native byte order, which these methods do not use, since each has
        // its own fixed order.
        System.out.println(ByteOrder.nativeOrder());

        if (args.length < 1) {
            System.out.println("enter 'char' test method about char");
            System.out.println("enter 'short' test method about short");
            System.out.println("enter 'int' test method about int");
            System.out.println("enter 'float' test method about float");
            System.out.println("enter 'long' test method about long");
            System.out.println("enter 'double' test method about double");
            return;
        }
        // Each branch encodes a value, decodes it from offset 0 and prints the result, which
        // should equal the loop value.
        if (args[0].equals("char")) {
            for (char test = 0; test < 0xffff; test++) {
                System.out.println(getChar(getByteArray(test), 0));
            }
        } else if (args[0].equals("short")) {
            for (short test = Short.MIN_VALUE; test < Short.MAX_VALUE; test++) {
                System.out.println(getShort(getByteArray(test), 0));
            }
        } else if (args[0].equals("int")) {
            for (int test = Integer.MIN_VALUE; test < Integer.MAX_VALUE; test++) {
                System.out.println(getInt(getByteArray(test), 0));
            }
        } else if (args[0].equals("float")) {
            for (float test = Float.MIN_VALUE; test < Float.MAX_VALUE; test += 1.1111f) {
                System.out.println(getFloat(getByteArray(test), 0));
            }
        } else if (args[0].equals("long")) {
            for (long test = Long.MIN_VALUE; test < Long.MAX_VALUE; test += 1) {
                System.out.println(getLong(getByteArray(test), 0));
            }
        } else if (args[0].equals("double")) {
            for (double test = Double.MIN_VALUE; test < Double.MAX_VALUE; test += 1.111) {
                System.out.println(getDouble(getByteArray(test), 0));
            }
        }
    }
}
