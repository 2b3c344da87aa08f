/*
 * Asks the user for storage read and write permissions when write access has not been granted.
 */
package com.tortador.mr100.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

public class PermissionUtil {

    /**
     * The activity's permission-result callback receives this code, 1.
     */
    private static int requestCode = 1;
    private static String[] storagePermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    //SD存储读写权限
    public static void requestStoragePermission(Activity activity){
        try {
            // Only write access is checked; when it is granted, no request is made for either
            // permission.
            if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                activity.requestPermissions(
                        storagePermissions,
                        requestCode);

            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
