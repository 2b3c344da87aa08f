package com.tortador.mr100.jni;

/**
 * What the native RTSP client hands to Java for the live video: the stream's parameter sets, each
 * H.264 frame, and the result of starting the stream (0 when it plays).
 */
public interface PreviewCallback {
    void onFrame(byte[] data);

    void onPlayResult(int result);

    void onPps(byte[] data);

    /**
     * width and height are the picture size carried in the SPS.
     */
    void onSps(byte[] data, int width, int height);
}
