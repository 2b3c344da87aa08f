/*
 * Starts a YouTube upload authorization. It asks H264Activity to load the sign-in page, then
 * starts a watcher thread that shows the web view if no access token has arrived within eight
 * seconds. Last, it sends a GET to the auth URL and logs the response. accessToken is the shared
 * state the watcher checks, and a notify on YoutubeAuth.class wakes the watcher before its
 * timeout.
 */
package com.tortador.common.helper;

import android.util.Log;

import com.tortador.mr100.app.H264Activity;
import com.tortador.mr100.contants.Config;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class YoutubeAuth {

    /**
     * An empty value means no token yet; the watcher thread shows the web view only while it stays
     * empty.
     */
    public static String accessToken = "";

    public static String authUrl ;

    public static String authResult = "";

    public static void requestAuth() throws IOException {
        // A system property named by Config.YOUTUBE_AUTH_URL can override the auth URL. The
        // default asks for a token response scoped to YouTube uploads.
        authUrl = System.getProperty(Config.YOUTUBE_AUTH_URL, "https://accounts.google.com/o/oauth2/auth?client_id=YOUR_CLIENT_ID.apps.googleusercontent.com&redirect_uri=http://localhost:8080&scope=https://www.googleapis.com/auth/youtube.upload&response_type=token");


        H264Activity.instance.loadYoutubeLogon();
        new Thread(){
            @Override
            public void run() {
                synchronized (YoutubeAuth.class){
                    try {
                        // wait releases the class lock and returns after 8000 ms, or sooner if
                        // notify or notifyAll is called on YoutubeAuth.class.
                        YoutubeAuth.class.wait(8000);
                        if (accessToken.equals("")) {
                            Logger.log("显示webview");
                            H264Activity.instance.setViewVisible(H264Activity.webView, true);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();

        URL url = new URL(authUrl);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setRequestMethod("GET");
        conn.setDoOutput(true);
        conn.setDoInput(true);
        conn.setUseCaches(false);            // 不缓存
        OutputStream out = conn.getOutputStream();
        out.flush();

        // getResponseCode sends the request and blocks the calling thread until the status line
        // arrives.
        int status = conn.getResponseCode();
        if (status == HttpURLConnection.HTTP_OK){
            InputStream inputStream = conn.getInputStream();
            byte[] buff = new byte[1024];
            StringBuffer response = new StringBuffer("");
            int readLength = 0;
            // Each chunk is decoded on its own with the default charset and appended; the body is
            // only logged, never parsed.
            while ((readLength = inputStream.read(buff)) != -1){
                response.append(new String(buff,0,readLength));
            }
            Log.i("testaaa","返回的数据:"+response.toString()+" url:"+conn.getURL());
        }else{
            Log.i("testaaa","返回的数据:"+status+" url:"+conn.getURL());
        }
    }
}
