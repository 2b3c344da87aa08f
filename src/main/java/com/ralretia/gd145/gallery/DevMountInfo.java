/*
 * Finds the device's writable, mounted storage volumes, keeps one internal and one removable path
 * in static fields, reports free and total space on them and picks a volume with enough room.
 * getInstance creates the single instance and reruns init whenever no external path is known or
 * that path no longer exists. init calls listAvaliableStorage, which reads the volumes from
 * StorageManager through reflection, and sorts them into internalPath and externalPath after a
 * write test in isWrite. The static size and availability methods read only those two fields, so
 * they return ERROR or false until getInstance has run.
 */
package com.ralretia.gd145.gallery;

import android.content.Context;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class DevMountInfo {

	private static final String TAG = "DevMountInfo";
	private static final int ERROR = -1;

	/**
	 * Created lazily under the class lock in getInstance; the constructor ignores its context.
	 */
	private static DevMountInfo INSTANCE;
	private Context context;
	private StorageList list;

	/**
	 * Static so the static size checks can read them; each init may overwrite them, and the last
	 * matching volume in the list wins.
	 */
	private static String internalPath;
	private static String externalPath;
	
	private ArrayList<StorageInfo> storageList = new ArrayList<StorageInfo>();
	
	public class StorageInfo {
		public StorageInfo(String path) {
			this.path = path;
		}

		public String path;//返回路径。
		public String state;//路径的挂载状态。
		public boolean isRemoveable;//这是用来判断是内部存储卡还是外部存储卡的。

		public boolean isMounted() {
			return "mounted".equals(state);
		}
	}
	
	private DevMountInfo(Context context) {
	}

	public static DevMountInfo getInstance(Context context) {
		synchronized (DevMountInfo.class) {
			if (INSTANCE == null) {
				INSTANCE = new DevMountInfo(context);
			}
			// If no external path was found, or the card behind it has been taken out, each call
			// scans the volumes again, so this can repeat on every lookup.
			if (externalPath == null || !new File(externalPath).exists()) {
				externalPath = null;
				INSTANCE.init(context);
			}
			return INSTANCE;
		}
	}
	
	/**
	 * Returns only volumes whose path exists, is a writable directory and reports the state
	 * "mounted", with isRemoveable read from the volume object. A reflection failure in the outer
	 * try stops the scan and returns the volumes gathered so far. A failure reading the state
	 * leaves it null, which drops just that volume.
	 */
	public List listAvaliableStorage(Context ctx) {
		ArrayList<StorageInfo> result = new ArrayList<StorageInfo>();
		StorageManager storageManager = (StorageManager) ctx
				.getSystemService(Context.STORAGE_SERVICE);
		try {
			Class<?>[] paramClasses = {};
			Method getVolumeList = StorageManager.class.getMethod("getVolumeList",
					paramClasses);
			getVolumeList.setAccessible(true);
			Object[] params = {};

			Object[] invokes = (Object[]) getVolumeList.invoke(storageManager, params);
			if (null != invokes) {
				for (int i = 0; i < invokes.length; i++) {
					Object obj = invokes[i];
					Method getPath = obj.getClass().getMethod("getPath", new Class[0]);
					String path = (String) getPath.invoke(obj, new Object[0]);

					StorageInfo info = new StorageInfo(path);
					Log.e(TAG,"info.path = " + info.path);
					
					File file = new File(info.path);
					Log.e(TAG,"file.exists() = " + file.exists());
					Log.e(TAG,"file.isDirectory() = " + file.isDirectory());
					Log.e(TAG,"file.canWrite() = " + file.canWrite());
					
					if (file.exists() && file.isDirectory() && file.canWrite()) {
						Method isRemovable = obj.getClass().getMethod("isRemovable",
								new Class[0]);
						
						try {
							Class<?>[] innerparamClasses = {String.class};  
							Method getVolumeState = StorageManager.class.getMethod("getVolumeState",innerparamClasses);
							info.state = (String) getVolumeState.invoke(storageManager, info.path);
							Log.e(TAG,"info.path11 = " + info.path);
							Log.e(TAG,"info.state = " + info.state);
						}catch (Exception e) {
							e.printStackTrace();
						}
						
						if (info.isMounted()) {
							info.isRemoveable = (Boolean) isRemovable.invoke(obj,
									new Object[0]);
							
							Log.e(TAG,"info.path222 = " + info.path);
							Log.e(TAG,"info.state = " + info.state);
							Log.e(TAG,"info.isRemoveable = " + info.isRemoveable);
							result.add(info);
						}
					}
				}
			}

		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}

		result.trimToSize();
		return result;
	}
	
	public boolean init(Context context) {
		String removablePath;
		
		storageList = (ArrayList<StorageInfo>) listAvaliableStorage(context);
		//内部存储卡用内部的，外部用外部的。
		for (int i = 0;i < storageList.size();i++) {
			Log.e(TAG, "init" + storageList.get(i).isRemoveable);
			if (storageList.get(i).isRemoveable) {
				removablePath = storageList.get(i).path;
				// Removable volumes count as external only when their path contains "sd"; other
				// removable volumes are ignored, and a failed write test sets externalPath back to
				// null.
				if (removablePath.contains("sd")) {
					externalPath = isWrite(removablePath);
				}
			}else {
				internalPath = isWrite(storageList.get(i).path);
			}
		}
		
        Log.e(TAG,"internalPath = " + internalPath);
        Log.e(TAG,"externalPath = " + externalPath);

		return true;
	}

	/**
	 * Returns the path when a test file can be created and then deleted, or null when creation
	 * throws. If the test file already exists, no write is tried and the path is returned as is.
	 */
	public String isWrite(String path) {
		Log.e(TAG, "isWrite");
		if (path == null)
			return null;
		// test write
		String testName = path + File.separator + "isFVPWrite_test.text";
		File tFile = new File(testName);
		if (!tFile.exists()) {
			try {
				tFile.createNewFile();
			} catch (Exception e) {
				Log.e(TAG, "createNewFile e:" + e.toString());
				path = null;
			} finally {
				if (tFile.exists()) {
					tFile.delete();
				}
				tFile = null;
			}
		}
		return path;
	}

	public String getInternalPath() {
		return internalPath;
	}

	public String getExternalPath() {
		return externalPath;
	}
	
	/**
	 * Prefers external storage and falls back to internal. For example, with display false and 100
	 * MB free on the card, 100 < 150 fails, so internalPath is returned if it has 150 MB or more
	 * free, else null.
	 */
	public String getMemoryAvailable(boolean display)
	{
		if(externalAvailable(display))
			return externalPath;
		else if (internalAvailable(display)) {
			return internalPath;
		}
		return null;
	}

	/**
	 * With display set, at least 1 MB must be free, otherwise at least 150 MB; the size is
	 * compared in whole megabytes as computed by bigDecimal.
	 */
	public static boolean externalAvailable(boolean display) {
		if (TextUtils.isEmpty(externalPath)) {
			return false;
		}
		if (display) {
			return bigDecimal(getAvailableExternalMemorySize()) >= 1.00F;
		} else {
			return bigDecimal(getAvailableExternalMemorySize()) >= 150.00F;
		}
	}
	
	public static boolean externalAvailable() {
		if (TextUtils.isEmpty(externalPath)) {
			return false;
		}
		return true;
	}
	
	public static boolean internalAvailable()
	{
		if (TextUtils.isEmpty(internalPath)) {
			return false;
		}
		return true;
	}

	public static boolean internalAvailable(boolean display)
	{
		if (TextUtils.isEmpty(internalPath)) {
			return false;
		}
		if (display) {
			return bigDecimal(getAvailableInternalMemorySize()) >= 1.00F;
		} else {
			return bigDecimal(getAvailableInternalMemorySize()) >= 150.00F;
		}
	}
	
	/**
	 * Converts bytes to megabytes with integer division before rounding, so the fraction is lost:
	 * 157,286,399 bytes gives 149.00 and 157,286,400 gives 150.00, while ERROR (-1) becomes 0.
	 */
	private static float bigDecimal(long value) {
		Log.d(TAG,"bigDecimal:" +value +" setScale:"+ new BigDecimal(value / 1024 / 1024).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue());
		return new BigDecimal(value / 1024 / 1024).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
	}

	/**
	 * Free bytes are the block size times the available blocks on internalPath, or ERROR when no
	 * internal path is known.
	 */
	public static long getAvailableInternalMemorySize() {
		if (TextUtils.isEmpty(internalPath)) {
			return ERROR;
		} else {
			StatFs statFs = new StatFs(internalPath);
			long size = statFs.getBlockSize();
			long available = statFs.getAvailableBlocks();
			return (size * available);
		}
	}

	/**
	 * Same as the free size, but with the total block count.
	 */
	public static long getTotalInternalMemorySize() {
		if (TextUtils.isEmpty(internalPath)) {
			return ERROR;
		} else {
			StatFs statFs = new StatFs(internalPath);
			long size = statFs.getBlockSize();
			long total = statFs.getBlockCount();
			return size * total;
		}
	}

	public static long getAvailableExternalMemorySize() {
		if (TextUtils.isEmpty(externalPath)) {
			return ERROR;
		} else {
			StatFs statFs = new StatFs(externalPath);
			long size = statFs.getBlockSize();
			long available = statFs.getAvailableBlocks();
			return size * available;
		}
	}

	public static long getTotalExternalMemorySize() {
		if (TextUtils.isEmpty(externalPath)) {
			return ERROR;
		} else {
			StatFs statFs = new StatFs(externalPath);
			long size = statFs.getBlockSize();
			long total = statFs.getBlockCount();
			return size * total;
		}
	}

	/**
	 * Returns a fixed folder name, not a full path.
	 */
	public String getDirFile() {
		String path = "GD145";
		return path;
	}

	/**
	 * Wraps the hidden getVolumePaths method of StorageManager, which the constructor looks up
	 * once through reflection.
	 */
	public class StorageList {
		private Context mContext;
		private StorageManager mStorageManager;
		private Method mMethodGetPaths;

		public StorageList(Context context) {
			mContext = context;

			if (mContext != null) {
				mStorageManager = (StorageManager) mContext
						.getSystemService(Context.STORAGE_SERVICE);
				try {
					mMethodGetPaths = mStorageManager.getClass().getMethod(
							"getVolumePaths");
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Returns null when the invoked method throws or access is refused.
		 */
		public String[] getVolumePaths() {
			try {
				return (String[]) mMethodGetPaths.invoke(mStorageManager);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
			return null;
		}
	}

}
