/*
 * Uploads an image or a video to the signed-in user's Facebook account through asynchronous Graph
 * API POST requests, and reports the outcome to a StateListener. All image uploads share the
 * static shareCount, so a batch of shareImage calls (one per RecentHistory item) reports only
 * once, when the number of finished responses reaches RecentHistory.size(). Both paths clear
 * H264Activity.isSharing and set the static shareSucceeded flag before calling the listener with
 * state 0.
 */
package com.tortador.common.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import com.tortador.common.recent.RecentHistory;
import com.tortador.mr100.app.H264Activity;
import com.tortador.mr100.control.StateListener;
import com.tortador.mr100.util.LogUtil;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;

import java.io.IOException;

public class FacebookShare {
    /**
     * Counts the image responses finished in the current batch; it goes back to 0 when the batch
     * reports.
     */
    static int shareCount;
    /**
     * Public result of the most recently finished image batch or video upload.
     */
    public static boolean shareSucceeded = false;

    static {
        shareCount = 0;
    }

    public static void shareImage(final StateListener listener, String imagePath, String description) {
        Logger.log("开始执行");
        Bundle params = new Bundle();
        // The image is decoded and re-encoded as PNG, and the decoded bitmap is recycled as soon
        // as its bytes exist.
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
        byte[] array = BitmapUtils.bitmapToPng(bitmap, true);
        // The PNG bytes travel as a byte-array parameter of the request under this key, alongside
        // the text fields.
        params.putByteArray("baidu.png", array);
        params.putString("contentType", "photo/quicktime");
        params.putString("title", description);
        params.putString("description", description);
        GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), "me/photos", params, HttpMethod.POST, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse graphResponse) {
                // The callback runs once per request. With three history items, responses one and
                // two only raise the count, and the third makes it 3, equal to size(), so it
                // reports.
                shareCount = shareCount + 1;
                LogUtil.log("accessToken", "" + (shareCount + RecentHistory.size()));
                LogUtil.log("sharestate", graphResponse.toString());
                // Only the final response of a batch decides success; the contents of earlier
                // responses in the same batch are only logged.
                if (shareCount == RecentHistory.size()) {
                    H264Activity.isSharing = false;
                    // Success is judged by the response text naming an "id" or "post_id" key.
                    if (graphResponse.toString().contains("\"id\"") || graphResponse.toString().contains("\"post_id\"")) {
                        shareSucceeded = true;
                    } else {
                        shareSucceeded = false;
                    }
                    // Resetting here lets the next batch count from zero.
                    shareCount = 0;
                    if (listener != null) {
                        listener.onStateChanged(0, shareSucceeded);
                        Log.e("SHARE_ONE_YOUTUBE", "2");
                    }
                }
            }
        });
        request.executeAsync();
        Logger.log("开始执行...");
    }

    public static void shareVideo(final StateListener listener, String videoPath, String description) {
        Logger.log("开始执行");
        Bundle params = new Bundle();
        // The empty array stays in place when reading fails, so the request is still sent,
        // carrying no video bytes.
        byte[] array = new byte[0];
        try {
            array = ByteFileReader.readBytes(videoPath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        params.putByteArray("test.mp4", array);
        params.putString("contentType", "video/quicktime");
        params.putString("title", "");
        params.putString("description", description);
        GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), "me/videos", params, HttpMethod.POST, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse graphResponse) {
                LogUtil.log("sharestate", graphResponse.toString());
                // Each video request is reported on its own, with no batch counting.
                H264Activity.isSharing = false;
                if (graphResponse.toString().contains("\"id\"") || graphResponse.toString().contains("\"post_id\"")) {
                    shareSucceeded = true;
                } else {
                    shareSucceeded = false;
                }
                if (listener != null) {
                    listener.onStateChanged(0, shareSucceeded);
                    Log.e("SHARE_ONE_YOUTUBE", "2");
                }
            }
        });
        request.executeAsync();
        Logger.log("开始执行...");
    }
}
