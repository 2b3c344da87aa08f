/*
 * Builds command frames that start with 0xFA, then payload length, a zero pad, main command, sub
 * command, payload, and a little-endian CRC16. Each typed builder packs its payload and passes it
 * to buildFrame with main command 2. Frames are always 7 bytes longer than their payload.
 */
package com.tortador.awlink;

/**
 * 指令帧创建
 */
public class FrameBuilder {

    /**
     * 模式
     */
    public static byte[] buildModeFrame(int modeIndex) {
        // buildModeFrame(3) sends payload {4, 3}, giving a 9-byte frame with sub command 1.
        return buildFrame(2, 1, new byte[] { 4, (byte) modeIndex });
    }

    /**
     * 位置
     */
    public static byte[] buildPositionFrame(int flyMode, float latitude, float longitude) {
        // One fly mode byte, then latitude at offset 1 and longitude at offset 5, each 4 bytes, low
        // byte first.
        final int LEN = 9;
        byte[] data = new byte[LEN];
        data[0] = (byte) flyMode;

        byte[] lat = ByteUtil.floatToBytes(latitude);
        byte[] lon = ByteUtil.floatToBytes(longitude);

        System.arraycopy(lat, 0, data, 1, 4);
        System.arraycopy(lon, 0, data, 5, 4);

        // The 9-byte payload gives a 16-byte frame with sub command 3.
        return buildFrame(2, 3, data);
    }

    /**
     * 两个字节附加数据的指令帧
     */
    public static byte[] buildTwoByteFrame(int first, int second) {
        // Only the low byte of each argument is kept.
        return buildFrame(2, 2, new byte[] { (byte) first, (byte) second });
    }

    /**
     * 获取指令帧
     */
    public static byte[] buildFrame(int main, int second, byte[] data) {
        // A null payload is treated as empty, giving a 7-byte frame whose CRC covers 4 bytes.
        int dataByteNum = 0;
        if (data != null) {
            dataByteNum = data.length;
        }
        byte[] resultFrame = new byte[6 + dataByteNum + 1];
        int i = 0;
        resultFrame[i++] = (byte) 0xFA;

        resultFrame[i++] = (byte) dataByteNum;

        resultFrame[i++] = 0;//pad byte

        resultFrame[i++] = (byte) main;//主命令字

        resultFrame[i++] = (byte) second;//子命令字

        for (int j = 0; j < dataByteNum; j++) {
            resultFrame[i++] = data[j];
        }//附加数据

        // The CRC slots are still zero here, but computeCrc stops before them.
        int crc = ByteUtil.computeCrc(resultFrame);
        byte[] crcByte = ByteUtil.shortToBytes(crc);

        //校验码
        resultFrame[i++] = crcByte[0];
        resultFrame[i++] = crcByte[1];

        return resultFrame;
    }

}
