/*
 * Shares one image file to the WeChat timeline. It registers the app with the WeChat API, attaches
 * the file by its path, adds a 100 by 100 PNG thumbnail and sends the request.
 */
package com.tortador.common.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tortador.mr100.app.H264Activity;
import com.tortador.mr100.util.LogUtil;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WeChatShare {
    /**
     * A new API instance replaces this one on every share call.
     */
    public static IWXAPI api;

    public static void shareImage(String imageFile) {
        LogUtil.log("WifiManagerReceiver", imageFile);
        api = WXAPIFactory.createWXAPI(H264Activity.instance, "YOUR_WECHAT_APP_ID");
        api.registerApp("YOUR_WECHAT_APP_ID");
        WXImageObject imgObj = new WXImageObject();
        imgObj.setImagePath(imageFile);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
        Bitmap bmp = BitmapFactory.decodeFile(imageFile);
        // The thumbnail is scaled to exactly 100 by 100 with filtering, whatever the source aspect
        // ratio, then encoded to PNG bytes for the message.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 100, 100, true);
        msg.thumbData = BitmapUtils.bitmapToPng(thumbBmp,true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds gives calls made at different moments distinct
        // transaction labels.
        req.transaction = "img" + String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        api.sendReq(req);
        bmp.recycle();
        thumbBmp.recycle();
    }
}
