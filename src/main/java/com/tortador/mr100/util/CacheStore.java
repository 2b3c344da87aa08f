/*
 * Reads and writes single app settings in the private SharedPreferences file named "cachevalue"
 * through static methods. Each getter opens the file and reads one key, falling back to 0, false
 * or "" when the key was never written. Each setter writes one key and commits it. All methods
 * share that one file, so putBoolean can overwrite any boolean that a dedicated setter also
 * writes.
 */
package com.tortador.mr100.util;

import android.content.Context;
import android.content.SharedPreferences;

public class CacheStore {

    public static float getAileron(Context context) {
        // Returns 0 when no aileron value has been stored yet.
        SharedPreferences sp = context.getSharedPreferences("cachevalue", Context.MODE_PRIVATE);
        return sp.getFloat("aileron", 0);
    }

    public static void setAileron(Context context, float value) {
        SharedPreferences sp = context.getSharedPreferences("cachevalue", Context.MODE_PRIVATE);
        // commit() writes to disk synchronously and blocks the calling thread until done; its
        // boolean result is not checked here.
        sp.edit().putFloat("aileron", value).commit();
    }
    public static void setShareState(Context context, int value) {
        SharedPreferences sp = context.getSharedPreferences("cachevalue", Context.MODE_PRIVATE);
        // Key names are case-sensitive: "Sharestate" must match exactly in the getter and setter,
        // or a stored value reads back as the default 0.
        sp.edit().putInt("Sharestate", value).commit();
    }
    public static int getShareState(Context context) {
        return context.getSharedPreferences("cachevalue", Context.MODE_PRIVATE).getInt("Sharestate", 0);
    }
    public static void setFullScreen(Context context, int value) {
        SharedPreferences sp = context.getSharedPreferences("cachevalue", Context.MODE_PRIVATE);
        sp.edit().putInt("FullScreen", value).commit();
    }
    public static int getFullScreen(Context context) {
        return context.getSharedPreferences("cachevalue", Context.MODE_PRIVATE).getInt("FullScreen", 0);
    }

    public static float getLifting(Context context) {
        SharedPreferences sp = context.getSharedPreferences("cachevalue", Context.MODE_PRIVATE);
        return sp.getFloat("lifting", 0);
    }

    public static void setLifting(Context context, float value) {
        SharedPreferences sp = context.getSharedPreferences("cachevalue", Context.MODE_PRIVATE);
        sp.edit().putFloat("lifting", value).commit();
    }

    public static boolean isAltitudeHeightMode(Context context) {
        // False until setAltitudeHeightMode has stored a value.
        return context.getSharedPreferences("cachevalue", Context.MODE_PRIVATE).getBoolean("isAltitudeHeightMode", false);
    }

    public static void setAltitudeHeightMode(Context context, boolean value) {
        SharedPreferences sp = context.getSharedPreferences("cachevalue", Context.MODE_PRIVATE);
        sp.edit().putBoolean("isAltitudeHeightMode", value).commit();
    }

    public static String getWifiSsid(Context context) {
        // Unset string keys read back as "", so a caller cannot tell "never set" from a stored
        // empty string.
        return context.getSharedPreferences("cachevalue", Context.MODE_PRIVATE).getString("wifi_ssid", "");
    }

    public static void setWifiSsid(Context context, String value) {
        SharedPreferences sp = context.getSharedPreferences("cachevalue", Context.MODE_PRIVATE);
        sp.edit().putString("wifi_ssid", value).commit();
    }

    public static void setTextTitle(Context context, String value) {
        SharedPreferences sp = context.getSharedPreferences("cachevalue", Context.MODE_PRIVATE);
        sp.edit().putString("TextTitle", value).commit();
    }
    public static String getTextTitle(Context context) {
        return context.getSharedPreferences("cachevalue", Context.MODE_PRIVATE).getString("TextTitle", "");
    }
    public static String getWifiPassword(Context context) {
        return context.getSharedPreferences("cachevalue", Context.MODE_PRIVATE).getString("wifi_password", "");
    }

    public static void setWifiPassword(Context context, String value) {
        SharedPreferences sp = context.getSharedPreferences("cachevalue", Context.MODE_PRIVATE);
        sp.edit().putString("wifi_password", value).commit();
    }

    public static boolean isTest(Context context) {
        return context.getSharedPreferences("cachevalue", Context.MODE_PRIVATE).getBoolean("isTest", false);
    }

    /**
     * Writes any boolean key into the same "cachevalue" file; for example putBoolean(context,
     * "isTest", true) makes isTest return true, exactly as setTest would.
     */
    public static void putBoolean(Context context, String key, boolean value){
        SharedPreferences sp = context.getSharedPreferences("cachevalue", Context.MODE_PRIVATE);
        sp.edit().putBoolean(key, value).commit();
    }

    public static void setTest(Context context, boolean value) {
        SharedPreferences sp = context.getSharedPreferences("cachevalue", Context.MODE_PRIVATE);
        sp.edit().putBoolean("isTest", value).commit();
    }

    public static void setPictureSharePath(Context context, String value) {
        SharedPreferences sp = context.getSharedPreferences("cachevalue", Context.MODE_PRIVATE);
        sp.edit().putString("pictureSharepath", value).commit();
    }

    public static String getPictureSharePath(Context context) {
        return context.getSharedPreferences("cachevalue", Context.MODE_PRIVATE).getString("pictureSharepath", "");

    }

    /**
     * 1 when the sticks are swapped between the hands; 0 until set.
     */
    public static int getHandMode(Context context) {
        return context.getSharedPreferences("cachevalue", Context.MODE_PRIVATE).getInt("handMode", 0);
    }

    /**
     * The speed level the pilot chose last; 0 until set.
     */
    public static int getSpeedLevel(Context context) {
        return context.getSharedPreferences("cachevalue", Context.MODE_PRIVATE).getInt("speedLevel", 0);
    }
}
