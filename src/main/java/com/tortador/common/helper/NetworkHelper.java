/*
 * Checks reachability by running the system ping command on a background thread and passing its
 * exit status to a callback. The class also posts a status notification that opens H264Activity,
 * and tells whether a package is installed. checkNetwork is the public entry to the ping: it
 * starts a PingThread, which blocks until the process ends and then calls the callback on that
 * worker thread, not the caller's.
 */
package com.tortador.common.helper;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.tortador.mr100.app.H264Activity;
import com.tortador.mr100.contants.Config;
import com.ralretia.gd145.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class NetworkHelper {
    /**
     * Receives true only when ping exits with status 0, and false for any other status or a thrown
     * exception.
     */
    public interface PingCallback {
        void onResult(boolean isSuccess);
    }

    public static class PingThread extends Thread {
        private PingCallback callback;

        public PingThread(PingCallback callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            String result = null;
            int status = 0;
            try {
                // Sends three echo requests, waiting at most one second for each reply. The host
                // comes from the system property named by Config.PING_HOST, with a fixed default
                // host when that property is unset.
                java.lang.Process p = Runtime.getRuntime().exec("ping -c 3 -W 1 " + System.getProperty(Config.PING_HOST, "www.google.com"));
                // waitFor blocks this thread until ping exits, and its exit code alone decides the
                // result.
                status = p.waitFor();
                if (status == 0) {
                    result = "successful~";
                } else {
                    result = "failed~ cannot reach the IP address  status:" + status;
                }
                // The output is read only after the process has exited, and it is only logged; it
                // does not change the result.
                InputStream input = p.getInputStream();
                BufferedReader in = new BufferedReader(new InputStreamReader(input));
                StringBuffer stringBuffer = new StringBuffer();
                String content = "";
                while ((content = in.readLine()) != null) {
                    stringBuffer.append(content);
                }
                Log.i("TTT", "result content : " + stringBuffer.toString());
            } catch (IOException e) {
                result = "failed~ IOException";
                // -1 marks both failure kinds, so the callback below reports false.
                status = -1;
            } catch (InterruptedException e) {
                result = "failed~ InterruptedException";
                status = -1;
            } finally {
                Log.i("TTT", "result = " + result);
            }
            // The callback runs on this worker thread, so callers must move any UI work to the
            // main thread themselves.
            if (callback != null) {
                if (status == 0) {
                    callback.onResult(true);
                } else {
                    callback.onResult(false);
                }
            }
        }
    }

    private static void startPingTest(PingCallback callback) {
        PingThread thread = new PingThread(callback);
        thread.start();
    }

    /**
     * Tapping the notification opens H264Activity through a PendingIntent. FLAG_UPDATE_CURRENT
     * updates the extras of a matching intent that already exists.
     */
    public static void showNotification(Context context, String msg) {
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context,
                0,
                new Intent(context, H264Activity.class),
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        // The second setDefaults call overrides the first, leaving only the default sound and
        // lights.
        builder.setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.wifi)
                .setTicker("Hearty365")
                .setContentTitle("通知")
                .setContentText(msg)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
                .setContentIntent(pendingIntent);
        Notification notification = builder.getNotification();

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A fixed ID means each new message replaces the previous notification instead of
        // stacking.
        final int NOTIFY_ID = 1;
        notificationManager.notify(NOTIFY_ID, notification);
    }

    public static void checkNetwork(PingCallback callback) {
        startPingTest(callback);
    }

    public static void checkMode(String ssid) {
        if (H264Activity.activityState != 3 && H264Activity.activityState != 2) {
        }
    }

    /**
     * The flag GET_ACTIVITIES changes only how much info comes back, not whether the package is
     * found.
     */
    public static boolean isPackageInstalled(String packageName, Context context) {
        PackageInfo packageInfo;
        PackageManager packageManager = context.getPackageManager();
        try {
            // Only whether the lookup throws matters.
            packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            packageInfo = null;
        }
        return packageInfo != null;
    }
}
