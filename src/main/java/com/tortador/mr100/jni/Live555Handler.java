package com.tortador.mr100.jni;

/**
 * The Java side of the video link. Its native library (live555 RTSP client, ffmpeg, Mp4v2
 * recorder; loaded by H264Activity) pulls the drone's stream, records it to MP4 and saves frames
 * as pictures; it reports the stream to the preview listener set here.
 */
public class Live555Handler {

    /** Read by the native code, which calls it back with the stream. */
    private static PreviewCallback previewListener;

    /**
     * Replaces any earlier listener. The native code reads this field, so whichever listener is
     * set when a callback happens receives it.
     */
    public static void setPreviewListener(PreviewCallback listener) {
        previewListener = listener;
    }

    /** Opens the drone's RTSP stream. */
    public static native void init();

    /** Closes the stream. */
    public static native void shutDown();

    /** Starts writing the stream to an MP4 file at path. */
    public static native void recordStart(String path);

    /**
     * Ends the file that recordStart began.
     */
    public static native void recordStop();

    /** Saves the current frame as a JPEG at path; 0 when it was written. */
    public static native int takePictrue(String path);
}
