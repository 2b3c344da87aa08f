/*
 * Builds the full path for a new photo or video file and tells the media scanner about saved
 * files. The base directory comes from MediaModel, with a subfolder named by the model's name that
 * is created when missing. When no base path is available, it asks for storage permission and
 * returns null, so callers must handle a null path.
 */
package com.tortador.mr100.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.tortador.mr100.model.MediaModel;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MediaFileUtil {

    public static String createMediaFilePath(boolean isPhoto,Activity activity) {
        String path = null;

        Date dateTime = new Date(Calendar.getInstance().getTimeInMillis());
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS");
        // Millisecond precision, e.g. 20xxMMdd_HHmmss_SSS.jpg for a photo and the same stem with
        // .mp4 for a video.
        String fileName = format.format(dateTime) + (isPhoto ? ".jpg" : ".mp4");

        MediaModel model = MediaModel.getInstance(activity);
        // Passes true for videos and false for photos.
        path=model.getAvailablePath(!isPhoto);
        if(path==null){
            PermissionUtil.requestStoragePermission(activity);
            return null;
        }else {
            File file = new File(path+File.separator+model.getModelName());
            if (!file.exists()) {
                Logger.log("paths", "paths:exists");
                file.mkdirs();
            }
            // Result has the form <base>/<modelName>/<timestamp>.<ext>.
            path = path+File.separator+model.getModelName() + File.separator + fileName;
            Logger.log("paths", "paths:" + path);
        }
        return path;
    }

    public static void scanMediaFile(String path, Context context) {
        // Null or empty paths are ignored without any broadcast.
        if (path != null && path.length() > 0) {
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(new File(path));
            intent.setData(uri);
            context.sendBroadcast(intent);
        }
    }
}
