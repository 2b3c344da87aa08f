package com.tortador.common.config;

import android.content.Context;

import java.io.File;

/**
 * App-wide settings: where the share choices of the settings screen are kept.
 */
public class AppConfig {

    /**
     * The JSON file with the share choices ("shareOne", "shareTwo"); null until init.
     */
    public static String shareConfigPath;

    /**
     * Call this before anything reads shareConfigPath. The file sits in app-private storage and
     * need not exist yet.
     */
    public static void init(Context context) {
        shareConfigPath = new File(context.getFilesDir(), "share_config.json").getAbsolutePath();
    }
}
