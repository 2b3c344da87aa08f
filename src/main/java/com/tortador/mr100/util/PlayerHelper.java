package com.tortador.mr100.util;

import android.content.Context;

import com.tortador.mr100.jni.Live555Handler;

/**
 * The video player of the camera settings screens: ready while a screen shows the preview,
 * released (the stream closed) when it leaves.
 */
public class PlayerHelper {

    private static Context context;

    public static void init(Context appContext) {
        context = appContext;
    }

    public static void release() {
        // Shuts the stream only after init; a second call does nothing until init runs again.
        if (context != null) {
            Live555Handler.shutDown();
            context = null;
        }
    }
}
