/*
 * Writes info-level messages to the Android log under one fixed tag.
 */
package com.tortador.common.helper;

import android.util.Log;

public class Logger {

	private static String TAG="hanmeimei";
	public static void log(String msg){
		Log.i(TAG, msg);
	}
}
