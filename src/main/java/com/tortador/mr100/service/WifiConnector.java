/*
 * Joins a Wi-Fi network by retrying on a background thread while a wait dialog is shown, and
 * reports the outcome on the handler's thread. registerReceiver creates the handler and listens
 * for network-state broadcasts. startConnecting then starts the retry thread and shows the dialog.
 * The receiver posts message 1 when the connected SSID matches the target. The thread posts
 * message 0 once its attempts run out. The handler dismisses the dialog, can save the network to
 * the database, and calls release. release unregisters the receiver, stops the thread and drops
 * the handler.
 */
package com.tortador.mr100.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.tortador.common.fragments.NotificationYesFragment;
import com.tortador.common.helper.ShareManager;
import com.tortador.mr100.app.H264Activity;
import com.tortador.mr100.app.WifiActivity;
import com.tortador.mr100.control.WifiHandle;
import com.tortador.mr100.db.WifiDatabase;
import com.tortador.mr100.model.WifiNetwork;
import com.tortador.mr100.util.CacheStore;
import com.tortador.mr100.util.Logger;
import com.tortador.mr100.util.QuoteUtil;
import com.ralretia.gd145.R;

public class WifiConnector {

    private WifiDatabase wifiDao;

    private Context context;

    /**
     * Passed to createWifiConfig; reconnect replaces it with the id wifiControl reports for the
     * cached SSID.
     */
    private int networkId = 0;

    private String password;

    private String ssid;

    private ConnectHandler handler;

    /**
     * Static, so every instance shares it; it is rebuilt each time registerReceiver registers a
     * new receiver.
     */
    public static IntentFilter connectionFilter;

    private WifiNetwork currentWifi;

    /**
     * Set by startConnecting and cleared on success; while false, the receiver ignores CONNECTED
     * broadcasts. reconnect does not set it.
     */
    private boolean connecting = false;

    private boolean saveOnSuccess = false;

    private WifiHandle wifiControl;

    private NotificationYesFragment waitDialog;

    /**
     * Non-null means registered; release nulls it so a second release does not unregister twice.
     */
    public StateReceiver stateReceiver;

    private ConnectThread connectThread;

    public WifiConnector(String ssid, String password, int networkId, WifiHandle wifiControl, boolean saveOnSuccess,
                         Context context) {
        this.ssid = ssid;
        this.password = password;
        this.networkId = networkId;
        this.wifiControl = wifiControl;
        this.saveOnSuccess = saveOnSuccess;
        this.context = context;
    }

    /**
     * The context must be a FragmentActivity because of the cast below, and the thread is already
     * running before the dialog is shown.
     */
    public void startConnecting() {
        connecting = true;
        connectThread = new ConnectThread();
        connectThread.start();
        waitDialog = new NotificationYesFragment();
        waitDialog.setMessageResId(R.string.connect_wifi);
        waitDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.Translucent_Origin);
        waitDialog.show(((FragmentActivity) context).getSupportFragmentManager(), "fix_type");

        Logger.log("WifiManagerReceiver", networkId + "");
    }

    public void registerReceiver() {

        // Handler() binds to the calling thread's Looper, so this must run on a Looper thread such
        // as the main thread.
        handler = new ConnectHandler();
        // Prevents a second registration, though the handler is replaced on every call.
        if (stateReceiver == null) {
            connectionFilter = new IntentFilter();
            connectionFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            stateReceiver = new StateReceiver();
            context.registerReceiver(stateReceiver, connectionFilter);
        }

        Logger.log("WifiManagerReceiver", networkId + "");
    }

    public void release() {
        if (stateReceiver != null) {
            context.unregisterReceiver(stateReceiver);
            stateReceiver = null;
        }
        // currentWifi is cleared only once wifiDao exists, which happens only on the
        // save-on-success path.
        if (currentWifi != null && wifiDao != null) {
            currentWifi = null;
        }
        if (handler != null) {
            handler = null;
        }
        if (connectThread != null) {
            // Clearing running ends the loop at its next check, and interrupt cuts a pending
            // one-second sleep short.
            connectThread.running = false;
            connectThread.interrupt();
            connectThread = null;
        }
        dismissWaitDialog();
    }

    public void dismissWaitDialog() {
        if (waitDialog != null) {
            waitDialog.dismiss();
            waitDialog = null;
        }
    }

    public void reconnect() {
        // If either cached value is null, nothing happens.
        String name = CacheStore.getWifiSsid(context);
        String password = CacheStore.getWifiPassword(context);
        if (name != null && password != null) {
            int networkId = wifiControl.getNetworkId(name);
            if (connectThread != null) {
                this.ssid = name;
                this.password = password;
                this.networkId = networkId;
                connectThread.start();
            } else {
                connectThread = new ConnectThread();
                this.ssid = name;
                this.password = password;
                this.networkId = networkId;
                connectThread.start();
            }
        }
    }

    public class ConnectThread extends Thread {

        public volatile boolean running = true;

        @Override
        public void run() {
            // Built once per run from the fields as they were when the thread started.
            WifiConfiguration wifiConfig = wifiControl.createWifiConfig(ssid, password, networkId);
            int attempt = 0;
            // Runs at most 11 passes (attempt 0 to 10). Each pass with Wi-Fi enabled sleeps about
            // one second, so a full run lasts roughly 11 seconds. If the run is exhausted, attempt
            // ends at 11.
            while (running && attempt <= 10) {
                Logger.log("WifiManagerReceiver", "wifiname:" + ssid);
                // While wifi is off, no network is added and no sleep happens, so those attempts
                // pass almost at once.
                if (wifiControl.getWifiManager().getWifiState() == WifiManager.WIFI_STATE_ENABLED) {// 如果wifi开着
                    // The network is added again on every pass, and the id it returns is the one
                    // enabled.
                    int actualNetworkId = wifiControl.addNetwork(wifiConfig);
                    Logger.log("WifiManagerReceiver", "All:" + wifiControl.enableNetwork(actualNetworkId) + " "
                            + wifiConfig.SSID + " " + networkId);
                    try {
                        // An interrupt here is swallowed, and the loop condition then sees whether
                        // running was cleared.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                    }
                }
                attempt++;
                Logger.log("WifiManagerReceiver", attempt + "");
            }
            // too many attempts: give up and report failure, unless release has already ended
            // this attempt and taken the handler away
            ConnectHandler handler = WifiConnector.this.handler;
            // Only an exhausted run reports failure. For example, if success stops the thread
            // after 3 passes, attempt is 3 and no message 0 is sent.
            if (attempt >= 10 && handler != null) {
                running = false;
                this.interrupt();
                Logger.log("WifiManagerReceiver", attempt + "停止");
                handler.sendEmptyMessage(0);
            }
        }
    }

    class ConnectHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Failure: the dialog and the receiver are torn down before the toast appears.
                    dismissWaitDialog();
                    release();
                    Toast.makeText(context, R.string.wificonnect_failure, Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    connecting = false;
                    // The thread is null if release already ran, and then the dialog and list
                    // refresh are skipped.
                    if (connectThread != null) {
                        connectThread.running = false;
                        connectThread.interrupt();
                        connectThread = null;
                        Logger.log("WifiManagerReceiver", "连接成功");
                        dismissWaitDialog();
                        Logger.log("WeChatShareUtilpicPath", "");
                        if (H264Activity.wifiRetry) {
                            ShareManager.loadConfig();
                        }
                        WifiActivity.refreshLists();
                    }
                    if (saveOnSuccess) {
                        wifiDao = WifiDatabase.getInstance(context);
                        if (!wifiDao.contains(ssid)) {
                            // If six or more networks are already stored, the new one is not
                            // saved. Message 2 shows a toast, and the return skips the release
                            // call below.
                            if (wifiDao.getAll().size() > 5) {
                                handler.sendEmptyMessage(2);
                                return;
                            } else {
                                currentWifi = new WifiNetwork(ssid, password, networkId);
                                WifiActivity.savedNetworks.add(currentWifi);
                                wifiDao.insert(currentWifi);
                                WifiActivity.refreshLists();
                                // The static preview flags are reset before reconnect, which
                                // restarts the thread with the credentials from CacheStore.
                                H264Activity.connected = false;
                                H264Activity.previewStarted = false;
                                reconnect();
                                Logger.log("adddata", currentWifi.toString() + "添加成功");
                            }
                        }
                    }
                    // Unregisters the receiver and drops the handler, so later broadcasts post
                    // nothing.
                    release();
                    break;
                case 2:
                    Toast.makeText(context, R.string.save_wifi, Toast.LENGTH_LONG).show();
                    break;
            }
        }

    }

    class StateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                // The extra carries the NetworkInfo whose state is compared below.
                NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                Logger.log("WifiManagerReceiver", "WifiConnectChangedReceiver:" + networkInfo.getState().toString());
                // 如果状态为连接好后查看
                if (connecting && networkInfo.getState().equals(NetworkInfo.State.CONNECTED)) {
                    WifiInfo info = wifiControl.getConnectionInfo();
                    // WifiInfo.getSSID can return the name wrapped in double quotes, so the quotes
                    // are removed before comparing with the unquoted target ssid.
                    if (QuoteUtil.removeQuotes(info.getSSID()).equals(ssid)) {
                        // Success is reported only when the connected network is the target, not
                        // on any connection.
                        handler.sendEmptyMessage(1);
                    }
                }
            }
        }
    }
}
