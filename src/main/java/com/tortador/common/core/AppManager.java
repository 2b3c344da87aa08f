package com.tortador.common.core;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;

import com.tortador.common.utils.Log;

import java.io.File;

/**
 * 
 * APP信息管理
 */
public class AppManager {

	private static final String TAG = "AppManager";
	public static String packageName;
	public static String notification;
	public static String apkPath;

	public static String appInfoPath;
	public static String settingInfoPath;
	public static String cacheDir;

	/**
	 * This stores the package name and picks the cache paths for the app's static fields.
	 */
	public static void initializeApp(Activity activity) {
		packageName = activity.getPackageName();
		initCacheDir(activity);
		Log.i(TAG,"缓存目录为:" + cacheDir);
	}

	/**
	 * 初始化缓存目录
	 */
	private static void initCacheDir(Context context) {
		String path = null;
		// The internal cache directory is used when external storage is not mounted and is also
		// removable, or when there is no external cache directory (storage unmounted on a device
		// where it is not removable). In every other case the external cache directory is used.
		if (!"mounted".equals(Environment.getExternalStorageState())
				&& Environment.isExternalStorageRemovable() || context.getExternalCacheDir() == null) {
			path = context.getCacheDir().getPath();
		} else {
			Log.i(TAG,"context.getExternalCacheDir():"+context.getExternalCacheDir());
			path = context.getExternalCacheDir().getPath();
		}
		cacheDir = path;

		// apkPath, settingInfoPath and appInfoPath are all built from the cache path chosen above,
		// so initCacheDir must run before any of them is read.
		apkPath = cacheDir + "/temp";

		settingInfoPath = path + File.separator + "setting"; // 设置文件存放路径
		appInfoPath = path + File.separator + "appInfo";
	}
}
