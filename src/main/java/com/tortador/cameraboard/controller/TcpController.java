/*
 * Keeps one shared TCP link to the device through a bound TcpService. start() stores three
 * listeners, binds the service and registers a Wi-Fi state receiver. When the binding completes,
 * the listeners are handed to the service, and a background thread retries connecting every second
 * until it succeeds or the service is gone, then reports onConnected. sendCmd resets the
 * connection after a failed send so that a later call can succeed, and stop() tears down the
 * service, binding and receiver.
 */
package com.tortador.cameraboard.controller;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.util.Log;

import com.tortador.cameraboard.listener.OnConnectedListener;
import com.tortador.cameraboard.listener.OnDisconnectedListener;
import com.tortador.cameraboard.listener.OnReceiveDataListener;
import com.tortador.cameraboard.net.TcpService;

public class TcpController {
    private static final String TAG = "TcpController";

    private static final TcpController instance = new TcpController();

    public TcpService tcpService;
    private OnReceiveDataListener onReceiveDataListener;
    private OnDisconnectedListener onDisconnectedListener;
    private OnConnectedListener onConnectedListener;

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            TcpService.TcpServiceBinder binder = (TcpService.TcpServiceBinder) service;
            tcpService = binder.getService();
            tcpService.setOnDisconnectedListener(onDisconnectedListener);
            tcpService.setOnReceiveDataListener(onReceiveDataListener);
            connect();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the field also ends the retry loop in connect().
            tcpService = null;
        }
    };
    private BroadcastReceiver wiFiConnectBroadcastReceiver = new BroadcastReceiver(){

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                NetworkInfo.State state = ((NetworkInfo)intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO)).getState();
                if (state.equals(NetworkInfo.State.CONNECTED)) {
                    if (!isConnect()) {
                        Log.e(TAG, "wifi 已连接");

                    }
                }
            }
        }
    };

    private TcpController() {
    }

    public static TcpController getInstance() {
        return instance;
    }

    /**
     * Runs on its own thread because connecting blocks. The loop ends when connected or when
     * tcpService is cleared, and onConnected fires only if the link is actually up, so a stop
     * during retries reports nothing.
     */
    private void connect() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (tcpService != null) {
                    if (tcpService.connect()) {
                        break;
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if (tcpService != null && tcpService.isConnect() && onConnectedListener != null) {
                    onConnectedListener.onConnected();
                }
            }
        }).start();
    }

    public void start(Context context, OnConnectedListener onConnectedListener, OnDisconnectedListener onDisconnectedListener, OnReceiveDataListener onReceiveDataListener) {
        this.onConnectedListener = onConnectedListener;
        this.onDisconnectedListener = onDisconnectedListener;
        this.onReceiveDataListener = onReceiveDataListener;
        // Binding and registration happen only while no service is held; calling start again with
        // a service present only replaces the stored fields, and listeners already passed to the
        // service are not updated.
        if (tcpService == null) {
            Intent intent = new Intent(context, TcpService.class);
            context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            IntentFilter intentFilter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            context.registerReceiver(wiFiConnectBroadcastReceiver, intentFilter);
        }
    }

    public void stop(Context context) {
        // Closes, unbinds, unregisters the WiFi receiver and forgets the service, so a later
        // start() binds and registers again.
        if (tcpService != null) {
            tcpService.close();
            // Each failing teardown step is logged and skipped so that the remaining steps still
            // run.
            try{
                context.unbindService(serviceConnection);
            }catch (Exception e){
                Log.d(TAG, "An error occurred when unbindService ");
            }
            try{
                context.unregisterReceiver(wiFiConnectBroadcastReceiver);
            }catch (Exception e){
                Log.d(TAG, "An error occurred when unregisterReceiver ");
            }
            tcpService = null;
        }
    }

    public boolean isConnect() {
        Log.d(TAG, "isConnect ");

        if (tcpService != null){

            Log.d(TAG, "startTcpConnect () ");
            return tcpService.isConnect();
        }
        return false;
    }

    /**
     * Synchronized so that commands, and the reconnects they may trigger, run one at a time. It
     * returns false without sending when there is no service or no link, after one reconnect
     * attempt on the caller's thread. A failed send marks the link down, closes it, reconnects and
     * still returns false, so the caller needs to resend.
     */
    public synchronized boolean sendCmd(String cmd) {
        Log.d(TAG, "sendCmd-->" + cmd);
        if (tcpService == null) {
            return false;
        }
        if (!isConnect()){
            tcpService.connect();
            return false;
        }
        boolean result = tcpService.sendData(cmd);
        if (!result) {
            Log.d(TAG, "sendCmd failed, reconnectTcp!" + cmd);
            tcpService.setConnect(false);
            tcpService.close();
            tcpService.connect();
            return false;
        }
        return result;
    }

}
