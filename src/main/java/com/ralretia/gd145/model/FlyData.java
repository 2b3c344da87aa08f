/*
 * Holds the shared control state and packs it into an 11-byte frame: header 0xCC, eight data
 * bytes, a checksum and tail 0x33. Stick listeners write channel values into rudderData slots 1–4,
 * and mode methods set or clear bits in slot 0. getFlyCtrlData copies these plus the three trims
 * into the frame and recomputes the checksum. All state is static, so every instance and caller
 * shares one frame.
 */
package com.ralretia.gd145.model;

import android.util.Log;

public class FlyData {
    public static int MAX = 256; // 行程极限 最大值255
    public static boolean isTouched;
    public static int pitchTrim_Portrait = 64;
    public static int rollTrim_Landscape = 64;
    public static int yawTrim_Landscape = 64;
    /**
     * Computed once at class load, so reassigning MAX later leaves MIDDLE at 128.
     */
    public static int MIDDLE = MAX / 2;
    public static byte[] mSerialData = new byte[11];//字节cmd
    public static int[] rudderData = new int[5];//int cmd

    public FlyData() {
        super();
        init();
    }

    /**
     * Resets centered sticks, trims and an all-zero payload, but leaves the mode bits in slot 0
     * and the left vertical in slot 3 unchanged.
     */
    public static void init() {
        rudderData[1] = 128;
        rudderData[2] = 128;
        rudderData[4] = 128;

        yawTrim_Landscape = 64;
        rollTrim_Landscape = 64;
        pitchTrim_Portrait = 64;
        mSerialData[0] = (byte) 0xCC;//HD 同步头
        mSerialData[1] = 0x00;// 左摇杆上下
        mSerialData[2] = 0x00;// 方向操控（航向通道）
        mSerialData[3] = 0x00;// 航向微调
        mSerialData[4] = 0x00;// 右摇杆上下
        mSerialData[5] = 0x00;// 右摇杆左右
        mSerialData[6] = 0x00;// 俯仰微调
        mSerialData[7] = 0x00;// 横滚微调
        mSerialData[8] = 0x00;// 模式选择
        // With every payload byte zero, the checksum is 0xFF.
        mSerialData[9] = checkSum(mSerialData);// 校验和
        mSerialData[10] = 0x33;// 同步尾
    }

    /**
     * Sums bytes 1 through 8 as signed values, so 0x80 counts as -128, then subtracts the sum from
     * 0xFF and keeps the low eight bits.
     */
    private static byte checkSum(byte[] data) {
        int sum = 0;
        for (int i = 1; i < data.length - 2; i++) {
            sum += data[i];
        }
        return (byte) (0xFF - sum);
    }

    /**
     * 控制数据
     */
    public static byte[] getFlyCtrlData() {
        // Left vertical values below 25 are sent as 0.
        if (rudderData[3] < 25) {
            mSerialData[1] = 0;
        } else {
            mSerialData[1] = (byte) rudderData[3];//左摇杆上下
        }
        mSerialData[2] = (byte) rudderData[4];//偏航
        mSerialData[3] = (byte) yawTrim_Landscape;//偏航微调
        mSerialData[4] = (byte) rudderData[2];//右摇杆上下
        mSerialData[5] = (byte) rudderData[1];//右摇杆左右
        mSerialData[6] = (byte) pitchTrim_Portrait;//俯仰微调
        mSerialData[7] = (byte) rollTrim_Landscape;//横滚微调
        mSerialData[8] = (byte) rudderData[0];//模式按键位
        mSerialData[9] = checkSum(mSerialData);

        // Every call logs the whole frame at error level as space-separated hex.
        Log.e("send  : ", byteToHex(mSerialData));

        return mSerialData;
    }

    // Height hold is bit 2 alone (clear to hold); the speed, headless and turn-back bits stay.
    public void setFixedHeightMode() {
        clearFlyBit(2);
    }

    public void cancelFixedHeightMode() {
        setFlyBit(2);
    }

    public void setFlyScram() {
        setFlyBit(4);
    }

    public void clearFlyScram() {
        clearFlyBit(4);
    }

    public static void setLandingOrTakeoff() {
        setFlyBit(3);
    }

    public static void clearLandingOrTakeoff() {
        clearFlyBit(3);
    }

    public static void setHeadless() {
        setFlyBit(5);
    }

    public static void clearHeadless() {
        clearFlyBit(5);
    }

    public static void setTurnback() {
        setFlyBit(4);
    }

    public static void clearTurnback() {
        clearFlyBit(4);
    }

    /*速度*/
    public static void setSpeedLow() {
        // Speed uses bits 6 and 7: low is 00, middle sets bit 6 and high sets bit 7.
        clearFlyBit(6);
        clearFlyBit(7);
    }
    public static void setSpeedMiddle() {
        setFlyBit(6);
        clearFlyBit(7);
    }

    public static void setSpeedHigh() {
        clearFlyBit(6);
        setFlyBit(7);
    }

    /**
     * Bits above 7 are lost when slot 0 is cast to a byte for the frame.
     */
    public static void setFlyBit(int bitNum) {
        rudderData[0] = rudderData[0] | (1 << bitNum);
    }

    public static void clearFlyBit(int bitNum) {
        rudderData[0] = rudderData[0] & ~(1 << bitNum);
    }


    public static String byteToHex(byte[] buffer) {
        StringBuffer hex = new StringBuffer();
        int n = buffer.length;
        for (int i = 0; i < n; i++) {
            // Masking gives the unsigned value, so negative bytes print as two digits, e.g. -52
            // becomes "cc ".
            int val = (0x00ff & buffer[i]);
            String hv = String.format("%02x", val) + " ";
            hex.append(hv);
        }
        return hex.toString();
    }


}
