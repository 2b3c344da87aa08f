/*
 * Chooses and starts a share after capture, based on share modes stored as JSON and on which of
 * two share switches H264Activity has on. loadConfig reads the shareOne and shareTwo modes from
 * the config file. It then routes to shareByMode when the first switch is on, or to shareWeChat
 * when only the second is. shareByMode picks Facebook, Twitter, YouTube or Google+ by mode number,
 * and the Facebook branch calls shareToAll, which uploads either the newest recording or every
 * recent image. The modes and the loggedIn flag are static and persist between calls.
 */
package com.tortador.common.helper;

import android.widget.Toast;

import com.tortador.common.config.AppConfig;
import com.tortador.common.recent.RecentHistory;
import com.tortador.common.recent.RecentStack;
import com.tortador.mr100.app.H264Activity;
import com.tortador.mr100.twitter.TwitterShare;
import com.tortador.mr100.util.CacheStore;
import com.tortador.mr100.util.LogUtil;
import com.ralretia.gd145.R;
import com.facebook.AccessToken;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareManager {

    /**
     * The modes keep their last loaded values, 0 at start, when the file is missing or parsing
     * fails; 0 selects Facebook and WeChat.
     */
    private static int shareOneMode = 0;
    private static int shareTwoMode = 0;
    private static boolean loggedIn = false;

    public static void loadConfig(){
        File jsonFile = new File(AppConfig.shareConfigPath);
        if(jsonFile.exists()){
            String text = FileUtils.readText(AppConfig.shareConfigPath);
            try {
                // getInt throws JSONException for a missing or non-integer key. A failure on
                // shareTwo leaves the shareOne value just read in place.
                JSONObject json = new JSONObject(text);
                shareOneMode = json.getInt("shareOne");
                shareTwoMode = json.getInt("shareTwo");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // With both switches off nothing is shared; with both on, only the first-mode share runs.
        if (!H264Activity.shareOneEnabled && !H264Activity.shareTwoEnabled)
            return;

        if (H264Activity.shareOneEnabled) {
            shareByMode();
        } else if (H264Activity.shareTwoEnabled) {
            shareWeChat();
        }
    }

    public static void shareToAll(){
        String description = CacheStore.getTextTitle(H264Activity.instance);
        // A timed recording shares one video, the newest entry in RecentStack, and clears the
        // flag. Otherwise each image in RecentHistory starts its own upload, and FacebookShare
        // reports once, after the last response.
        if (H264Activity.recordingTimed) {
            //视频分享
            String videoPath = RecentStack.peekFirst();
            FacebookShare.shareVideo(H264Activity.instance,videoPath,description);
            LogUtil.log("accessToken", "进入视频分享" + videoPath);
            H264Activity.recordingTimed = false;
        } else {
            for (int i = 0; i < RecentHistory.size(); i++) {
                String imagePath = RecentHistory.getItems().get(i);
                FacebookShare.shareImage(H264Activity.instance,imagePath,description);
            }
        }
        // This runs as soon as the requests are queued; the uploads finish later, on their own
        // callbacks.
        H264Activity.resetShareImages();
    }

    private static void shareByMode(){
        switch (shareOneMode) {
            case 0://Facebook
            {
                if (!loggedIn) {
                    buildPermissions();
                }
                // Concatenating with an empty string turns a null token into the text "null", so
                // the check below compares against "null" as well as testing for null.
                String accessToken = AccessToken.getCurrentAccessToken() + "";
                Logger.log("accessToken:" + accessToken);
                // With no token, the share refresh is requested only on the first attempt.
                // loggedIn then stays true, so later attempts without a token do nothing.
                if (accessToken != null && !accessToken.equals("null")) {
                    shareToAll();
                    LogUtil.log("accessToken", "FACEBOOK已经登陆");
                    Logger.log("accessToken已经登陆:" + accessToken);
                    loggedIn = true;
                } else {
                    if (!loggedIn) {
                        LogUtil.log("accessToken", "没有登录");
                        H264Activity.sendShareRefresh();
                        loggedIn = true;
                    }
                }
            }
            break;
            case 1://Twitter
            {
                TwitterShare.login();
            }
            break;
            case 2://YouTube
            {
                Logger.log("youtub");
                // requestAuth makes a blocking network request, so it runs on a new thread instead
                // of the caller's.
                new Thread(){
                    @Override
                    public void run() {
                        super.run();
                        try {
                            YoutubeAuth.requestAuth();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
            }
            break;
            case 3:
                H264Activity.shareToGooglePlus();
                break;
        }
    }

    private static void shareWeChat(){
        switch (shareTwoMode) {
            case 0://WeChat
            {
                // When the WeChat package is installed, the configured share picture is sent.
                // Otherwise the branch reconnects Wi-Fi, clears the pending share images and shows
                // a toast.
                if (NetworkHelper.isPackageInstalled("com.tencent.mm", H264Activity.instance)) {
                    String sharePath = CacheStore.getPictureSharePath(H264Activity.instance);
                    LogUtil.log("WifiManagerReceiver",sharePath);
                    WeChatShare.shareImage(sharePath);
                } else {
                    H264Activity.connectWifi();
                    H264Activity.resetShareImages();
                    Toast.makeText(H264Activity.instance, R.string.share_wechat, Toast.LENGTH_SHORT).show();
                }
            }
            break;
        }
    }

    private static void buildPermissions(){
        List<String> permissions = new ArrayList<String>();
        permissions.add("publish_actions");
        permissions.add("publish_pages");
        permissions.add("manage_pages");
    }
}
