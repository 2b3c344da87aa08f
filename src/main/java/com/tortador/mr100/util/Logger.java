package com.tortador.mr100.util;

import android.util.Log;

/**
 * The app's logger: each call writes the message under the caller's tag at the level its name
 * gives. The one-argument log of the common helper stays reachable through this class.
 */
public class Logger extends com.tortador.common.helper.Logger {

    /**
     * log, print, i and info are the same call at info level; d and debug log at debug level; e
     * and error log at error level.
     */
    public static void log(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void print(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void verbose(String tag, String msg) {
        Log.v(tag, msg);
    }

    /**
     * Warnings have only this one name here.
     */
    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
