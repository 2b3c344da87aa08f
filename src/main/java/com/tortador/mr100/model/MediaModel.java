/*
 * Finds writable storage volumes and reports whether enough free space remains for saving media.
 * getInstance creates one shared instance and, while no external path is known or the known one no
 * longer exists, calls initPaths. initPaths uses listVolumes, which reads the platform volume list
 * through reflection and keeps only existing, writable, mounted directories. Removable volumes
 * become the external path and non-removable ones the internal path, each after a write test in
 * verifyWritablePath. Both paths are static fields read by the static space checks and by
 * getAvailablePath, which prefers the external path.
 */
package com.tortador.mr100.model;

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

public class MediaModel {
    private static final String TAG = MediaModel.class.getSimpleName();
    /**
     * Replaced by the result of each new scan in initPaths.
     */
    private ArrayList<VolumeInfo> volumes = new ArrayList<VolumeInfo>();
    /**
     * Set only by initPaths; a failed write test sets either path to null, and a rescan does not
     * clear internalPath first.
     */
    private static String internalPath = null;
    private static String externalPath = null;

    private static MediaModel instance = null;

    /**
     * Does nothing with the context; the paths are filled in by initPaths, which getInstance
     * calls.
     */
    private MediaModel(Context context) {

    }

    /**
     * One volume from a scan; state holds the platform's state string, and removable is read only
     * for volumes already found mounted.
     */
    public class VolumeInfo {
        public String path;
        public String state;
        public boolean removable;

        public VolumeInfo(String path) {
            this.path = path;
        }

        /**
         * A null state, left by a failed lookup, counts as not mounted.
         */
        public boolean isMounted() {
            return "mounted".equals(state);
        }
    }

    /**
     * Integer division truncates before the BigDecimal is built, so the result is always a whole
     * number of megabytes and the scale of 2 only adds zeros: 1,572,864 bytes gives 1 and then
     * 1.0. The -1 returned for an unknown path becomes 0.0.
     */
    private static float toMegabytes(long bytes) {
        BigDecimal bigDecimal = new BigDecimal(bytes / 1024 / 1024);
        Log.d(TAG, "bigDecimal:" + bytes + " setScale:"+ bigDecimal.setScale(2,BigDecimal.ROUND_HALF_UP).floatValue());
        return bigDecimal.setScale(2,BigDecimal.ROUND_HALF_UP).floatValue();
    }

    /**
     * While externalPath is still null, or names a card that has since been taken out, every call
     * rescans the volumes, so a card inserted later is picked up and a removed one is dropped. The
     * context is used only for that scan.
     */
    public static MediaModel getInstance(Context context) {
        synchronized (MediaModel.class) {
            if (instance == null) {
                instance = new MediaModel(context);
            }
            // externalPath is cleared before the rescan, so a vanished card stays null unless a
            // replacement is found; internalPath keeps its old value unless the scan finds a
            // non-removable volume.
            if (externalPath == null || !new File(externalPath).exists()) {
                externalPath = null;
                instance.initPaths(context);
            }
        }
        return instance;
    }

    public String getModelName() {
        return "GD145";
    }

    /**
     * Needs at least 1 MB free for video and 150 MB otherwise; because megabytes are truncated,
     * the video case passes from 1,048,576 free bytes. Returns false while no external path is
     * known.
     */
    public static boolean isExternalSpaceEnough(boolean isVideo) {
        if (!TextUtils.isEmpty(MediaModel.externalPath)) {
            if (isVideo) {
                return toMegabytes(getExternalAvailableBytes()) >= 1;
            } else {
                return toMegabytes(getExternalAvailableBytes()) >= 150;
            }
        }
        return false;
    }

    public static boolean hasExternalPath() {
        return !TextUtils.isEmpty(MediaModel.externalPath);
    }

    /**
     * Same thresholds and truncation as isExternalSpaceEnough, applied to the internal volume.
     */
    public static boolean isInternalSpaceEnough(boolean isVideo) {
        if (!TextUtils.isEmpty(MediaModel.internalPath)) {
            if (isVideo) {
                return toMegabytes(getInternalAvailableBytes()) >= 1;
            } else {
                return toMegabytes(getInternalAvailableBytes()) >= 150;
            }
        }
        return false;
    }

    public static boolean hasInternalPath() {
        return !TextUtils.isEmpty(MediaModel.internalPath);
    }

    /**
     * Block size times available blocks, with the block count widened to long first so the product
     * is computed in long arithmetic rather than int; -1 when no internal path is known.
     */
    public static long getInternalAvailableBytes() {
        if (!TextUtils.isEmpty(internalPath)) {
            StatFs stat = new StatFs(internalPath);
            return stat.getBlockSize() * (long) (stat.getAvailableBlocks());
        }
        return -1;
    }

    /**
     * Same calculation as getInternalAvailableBytes for the external volume.
     */
    public static long getExternalAvailableBytes() {
        if (!TextUtils.isEmpty(externalPath)) {
            StatFs stat = new StatFs(externalPath);
            return stat.getBlockSize() * (long) (stat.getAvailableBlocks());
        }
        return -1;
    }

    public String getInternalPath() {
        return internalPath;
    }

    /**
     * Tests a directory by creating and then deleting a probe file in it, returning the path
     * unchanged on success and null when path is null or creation throws. If the probe file
     * already exists, no test is made and the path is returned.
     */
    public String verifyWritablePath(String path) {
        Log.e(TAG, "isWrite");
        if (null == path) {
            return null;
        }

        String testName = path + File.separator + "isFVPWrite_test.text";
        File file = new File(testName);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (Exception e) {
                Log.e(TAG, "createNewFile e:" + e.toString());
                return null;
            } finally {
                // Runs whether or not creation threw, so a probe file created here is removed
                // again.
                if (file.exists()) {
                    file.delete();
                }
            }
        }
        return path;
    }

    /**
     * External storage is used whenever it has room, internal only as a fallback; null means
     * neither known volume has room.
     */
    public String getAvailablePath(boolean isVideo) {
        if (isExternalSpaceEnough(isVideo)) {
            return externalPath;
        } else if (isInternalSpaceEnough(isVideo)) {
            return internalPath;
        } else {
            return null;
        }
    }

    public String getExternalPath() {
        return externalPath;
    }

    /**
     * Calls StorageManager's getVolumeList and each volume's getPath by name through reflection.
     * Any reflection failure from the outer calls is logged and ends the scan, returning whatever
     * volumes were collected before it, possibly none.
     */
    public ArrayList<VolumeInfo> listVolumes(Context context) {
        ArrayList<VolumeInfo> list = new ArrayList<VolumeInfo>();
        StorageManager manager = (StorageManager) context
                .getSystemService(Context.STORAGE_SERVICE);

        try {
            Method getVolumeList = StorageManager.class
                    .getMethod("getVolumeList");
            getVolumeList.setAccessible(true);
            Object[] myVolumes = (Object[]) getVolumeList
                    .invoke(manager);

            if (myVolumes != null) {
                for (int i = 0; i < myVolumes.length; ++i) {
                    Object volume = myVolumes[i];
                    String path = (String) volume.getClass()
                            .getMethod("getPath").invoke(volume);
                    VolumeInfo info = new VolumeInfo(path);
                    Log.e(TAG, "info.path = " + info.path);
                    File dir = new File(info.path);
                    Log.e(TAG, "file.exists() = " + dir.exists());
                    Log.e(TAG, "file.isDirectory() = " + dir.isDirectory());
                    Log.e(TAG, "file.canWrite() = " + dir.canWrite());
                    // Missing, non-directory or read-only volumes are skipped before any state
                    // lookup.
                    if (!dir.exists() || !dir.isDirectory() || !dir.canWrite()) {
                        continue;
                    }
                    // A volume class without isRemovable throws here and ends the whole scan
                    // through the outer handler.
                    Method isRemovable = volume.getClass().getMethod("isRemovable");
                    try {
                        Method getVolumeStateMethod = StorageManager.class.getMethod("getVolumeState", String.class);
                        info.state = (String) getVolumeStateMethod.invoke(manager, info.path);//调用普通方法 manager
                        Log.e(TAG, "info.path11 = " + info.path);
                        Log.e(TAG, "info.state = " + info.state);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (info.isMounted()) {
                        info.removable = (Boolean) isRemovable.invoke(volume);//调用普通方法  volume
                        Log.e(TAG, "info.path222 = " + info.path);
                        Log.e(TAG, "info.state = " + info.state);
                        Log.e(TAG, "info.isRemoveable = " + info.removable);
                        list.add(info);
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

        list.trimToSize();
        return list;
    }


    /**
     * Each removable volume whose path contains "sd" sets externalPath, and each non-removable
     * volume sets internalPath, so when several match, the last in scan order wins; removable
     * volumes without "sd" are ignored. For example, a non-removable /storage/emulated/0 and a
     * removable /storage/sdcard1 give those as the internal and external paths. Always returns
     * true.
     */
    public boolean initPaths(Context context) {
        volumes = listVolumes(context);
        for(int i = 0; i < volumes.size() ; i++){
            Log.e(TAG, "init" + volumes.get(i).removable);
            if(volumes.get(i).removable){
                String path = volumes.get(i).path;
                if(path.contains("sd")){
                    externalPath = verifyWritablePath(path);
                }
            }else{
                internalPath = verifyWritablePath(volumes.get(i).path);
            }
        }

        Log.e(TAG, "internalPath = " + internalPath);
        Log.e(TAG, "externalPath = " + externalPath);

        return true;
    }
}
