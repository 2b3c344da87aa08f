/*
 * Static network helpers that check the active connection, open the system wireless settings, test
 * reachability with the platform ping command and check whether a package is installed.
 * Reachability is asynchronous: netWorkEnable starts a new PingThread, which runs ping, waits for
 * it to exit and reports true only for exit status 0 through the PingResult callback. The callback
 * is invoked from run, so it executes on that worker thread, and callers that touch views must
 * switch to the UI thread themselves.
 */
package com.tortador.common.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tortador.mr100.contants.Config;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class NetUtil {

    /**
     * Throws so the class is used only through its static methods, even if the constructor is
     * reached by reflection.
     */
    private NetUtil() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // Requires both that the active network reports connected and that its state is
            // CONNECTED; no service or no active network gives false.
            if (networkInfo != null && networkInfo.isConnected()) {
                if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isWifi(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // Tests only the type of the active network, not whether it is connected.
        return networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static void openSetting(Activity activity) {
        // The action given here is replaced by VIEW below, and the explicit component decides
        // which activity opens.
        Intent wifiSettingsIntent = new Intent("/");
        ComponentName component = new ComponentName("com.android.settings", "com.android.settings.WirelessSettings");
        wifiSettingsIntent.setComponent(component);
        wifiSettingsIntent.setAction("android.intent.action.VIEW");

        // Uses request code 0; any result comes back through the activity's onActivityResult.
        activity.startActivityForResult(wifiSettingsIntent, 0);
    }

    public static class PingThread extends Thread {
        private PingResult pingResult;

        public PingThread(PingResult pingResult) {
            this.pingResult = pingResult;
        }

        public void run() {
            String result = null;
            // The host comes from the system property named by Config.PING_HOST, with a fixed host
            // used when that property is unset.
            String ip = System.getProperty(Config.PING_HOST, "www.google.com");// ping 的地址，可以换成任何一种可靠的外网
            // Stays -1 if exec or waitFor throws, so a failed launch is reported as a failure.
            int status = -1;
            try {
                // Sends 3 echo requests with a 1-second reply timeout each, and waitFor blocks
                // this thread until the command exits.
                Process process = Runtime.getRuntime()
                        .exec("ping -c 3 -W 1 " + ip); // ping网址3次
                status = process.waitFor();

                if (status == 0) {
                    result = "successful~";
                } else {
                    result = "failed~ cannot reach the IP address" + "  status:"
                            + status;
                }
                // The output is read only after the process has exited and is used just for
                // logging; the result string is logged in finally whichever path ran.
                InputStream stdin = process.getInputStream();
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(stdin));
                StringBuffer resultBuffer = new StringBuffer();
                String str = null;
                while ((str = in.readLine()) != null) {
                    resultBuffer.append(str);
                }
                android.util.Log.i("TTT",
                        "result content : " + resultBuffer.toString());
            } catch (IOException e) {
                result = "failed~ IOException";
            } catch (InterruptedException e) {
                result = "failed~ InterruptedException";
            } finally {
                android.util.Log.i("TTT", "result = " + result);
            }

            // With a null callback the ping runs only for its log output.
            if (pingResult != null) {
                if (status == 0) {
                    pingResult.process(true);
                } else {
                    pingResult.process(false);
                }
            }
        }
    }

    public static void showCheckFrame(String message) {
    }

    public static interface PingResult {

        public void process(boolean status);
    }

    public static void netWorkEnable(final PingResult pingResult) {
        ping(pingResult);
    }

    private static void ping(final PingResult pingResult) {
        // Each call starts a separate thread, so overlapping calls run their pings in parallel.
        new PingThread(pingResult).start();
    }

    /**
     * Returns false when the package manager throws NameNotFoundException for the name, and true
     * when it returns package info.
     */
    public static boolean isPackageInstalled(String packagename,
            Context context) {
        PackageInfo packageInfo;
        PackageManager pm = context.getPackageManager();

        try {
            packageInfo = pm.getPackageInfo(packagename,
                    PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            packageInfo = null;
        }
        if (packageInfo == null) {
            return false;
        } else {
            return true;
        }
    }
}
