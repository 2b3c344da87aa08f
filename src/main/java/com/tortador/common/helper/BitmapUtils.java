/*
 * Encodes a bitmap as lossless PNG bytes held in memory, and can recycle the source bitmap once
 * compression has finished.
 */
package com.tortador.common.helper;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class BitmapUtils {
    public static byte[] bitmapToPng(Bitmap bitmap, boolean recycle) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
        // Recycling happens only after compress has read the pixels, so a caller passing true must
        // not use the bitmap afterwards.
        if (recycle) {
            bitmap.recycle();
        }
        byte[] pngBytes = bos.toByteArray();
        try {
            bos.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return pngBytes;
    }
}
