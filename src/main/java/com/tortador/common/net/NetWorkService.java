/*
 * Runs as an unbound background service that watches Wi-Fi and forwards numeric status codes to
 * one static external Handler. A broadcast receiver turns Wi-Fi connection changes into code 117.
 * A self-reposting handler loop turns signal strength into codes 100–104. A one-second timer sends
 * receive speed as code 115. A five-second timer pings the router and only logs the result.
 * onDestroy stops all of these.
 */
package com.tortador.common.net;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.tortador.common.utils.Log;
import com.tortador.common.utils.WiFiUtil;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.Timer;
import java.util.TimerTask;

public class NetWorkService extends Service {

	public static final String TAG = "NetWorkService";
	private ConnectivityManager connectMgr = null;
	private WifiManager wifiManager = null;
	private WifiInfo wifiInfo = null;

	private static final int MSG_NET_AVAILABLE = 0;
	private static final int MSG_NET_DISABLED = 1; // network disabled
	private static final int MSG_WIFI_LEVEL = 2;

	Timer checkNetSpeedTimer;
	Timer netPacketLossRateTimer;

	public static boolean isconnectWifi;
	private int level;
	/**
	 * Holds the last signal code sent. It is static, so every instance shares it.
	 */
	private static int MSG_NET_STATE = 16;
	private static Handler netWorkChangeHandler;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		// 添加Action
		final IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION); // 网络连接状态改变
		mFilter.addAction(WifiManager.RSSI_CHANGED_ACTION); // 信号强度改变
		registerReceiver(mReceiver, mFilter);

		wifiManager = (WifiManager) getApplicationContext().getSystemService(
				WIFI_SERVICE);

		// This must run after wifiManager is assigned, because the poll loop reads it on its first
		// pass.
		netHandler.sendEmptyMessage(MSG_WIFI_LEVEL); // 启动循环更新强度显示

		startCheckNetSpeed();
		startGetNetPacketLossRate();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	/**
	 * The listener is static and may be null. Every forward checks for null, so codes produced
	 * before a listener is set are dropped.
	 */
	public static void setNetWorkChangeHandler(Handler netWorkChangeHandler) {
		NetWorkService.netWorkChangeHandler = netWorkChangeHandler;
	}

	/**
	 * 
	 * @Description 监听网络变化
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			NetworkInfo netInfo;
			if (intent.getAction() == ConnectivityManager.CONNECTIVITY_ACTION) {
				connectMgr = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				netInfo = connectMgr
						.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				if (netInfo != null && netInfo.isConnected()) {
					// The receiver uses 116 only between itself and netHandler; it reaches the
					// listener as 117.
					netHandler.sendEmptyMessage(116);
				}
			} else if (intent.getAction() == WifiManager.RSSI_CHANGED_ACTION) {
				// RSSI changes are not handled here
			}
		}
	};

	private Handler netHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 116: // wifi connected
				if (netWorkChangeHandler != null) {
					netWorkChangeHandler.sendEmptyMessage(117);
				}
				break;
			case 2:
				wifiInfo = wifiManager.getConnectionInfo();

				// With 5 levels, calculateSignalLevel returns 0 to 4. The mapping is reversed, so
				// the strongest signal (level 4) sends 100 and the weakest sends 104; for example,
				// level 3 sends 101.
				switch (WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 5)) {
				case 0:
					MSG_NET_STATE = 104;
					break;
				case 1:
					MSG_NET_STATE = 103;
					break;
				case 2:
					MSG_NET_STATE = 102;
					break;
				case 3:
					MSG_NET_STATE = 101;
					break;
				case 4:
					MSG_NET_STATE = 100;
					break;
				}

				if (netWorkChangeHandler != null) {
					netWorkChangeHandler.sendEmptyMessage(MSG_NET_STATE);
				}
				// This re-posts itself every 50 ms. Once started in onCreate, the signal poll
				// keeps going until onDestroy, and forwards a code on every pass.
				sendEmptyMessageDelayed(MSG_WIFI_LEVEL, 50);
				break;
			}
		}
	};

	private long lastTotalRxBytes = 0;
	private long lastTimeStamp = 0;

	public void startCheckNetSpeed() {
		if (checkNetSpeedTimer == null) {
			checkNetSpeedTimer = new Timer();
		}
		checkNetSpeedTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				Log.e(TAG, "CheckNetSpeed...");
				long nowRxBytes = getTotalRxBytes();
				long nowTimeStamp = System.currentTimeMillis();
				// Gives KB per second, because getTotalRxBytes returns KB. For example, going from
				// 2048 to 2560 KB in 1000 ms gives 512*1000/1000 = 512. On the first run
				// lastTimeStamp is 0, so the divisor is the whole current time and the result is
				// near zero. Equal timestamps fall back to that same divisor instead of zero.
				long netSpeed = ((nowRxBytes - lastTotalRxBytes) * 1000 / (nowTimeStamp == lastTimeStamp ? nowTimeStamp
						: nowTimeStamp - lastTimeStamp));// 毫秒转换

				lastTimeStamp = nowTimeStamp;
				lastTotalRxBytes = nowRxBytes;

				if (netWorkChangeHandler != null) {
					Bundle bd = new Bundle();
					// The cast to int truncates, and the listener reads the value under the key
					// "netspeed".
					bd.putInt("netspeed", (int) netSpeed);
					Message msg = new Message();
					msg.setData(bd);
					msg.what = 115;
					// 发送消息到wifi更换handle里面的wifi更换msg
					netWorkChangeHandler.sendMessage(msg);
				}

			}
		}, 1000, 1000);
	}

	private long getTotalRxBytes() {
		// Counts bytes received by this app's uid only, converted to KB by integer division. When
		// the platform does not support the counter, it returns 0.
		return TrafficStats.getUidRxBytes(getApplicationInfo().uid) == TrafficStats.UNSUPPORTED ? 0
				: (TrafficStats.getUidRxBytes(getApplicationInfo().uid) / 1024);
	}

	private void stopCheckNetSpeed() {
		if (checkNetSpeedTimer == null)
			return;
		checkNetSpeedTimer.cancel();
		checkNetSpeedTimer = null;
	}

	/**
	 * 获取网络丢包率
	 */
	private void startGetNetPacketLossRate() {
		if (netPacketLossRateTimer == null) {
			netPacketLossRateTimer = new Timer();
		}
		// The router IP is read once when the timer starts. Later router changes are not picked up
		// until the service is recreated.
		final String ipStr = WiFiUtil.getRouterIP(this);
		netPacketLossRateTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				Log.e(TAG, "ping");
				Process process = null;
				try {
					// Sends 5 pings 0.2 s apart, waits at most 0.3 s for each reply, and stops
					// after 2 s in total. This keeps one run well inside the 5-second period.
					process = Runtime.getRuntime().exec(
							"ping -c 5 -i 0.2 -w 2 -W 0.3 " + ipStr);
				} catch (IOException e) {
					e.printStackTrace();
				}
				// If exec failed, this run is skipped and the next one is still scheduled.
				if (process == null) {
					return;
				}

				InputStreamReader r = new InputStreamReader(
						process.getInputStream());
				LineNumberReader returnData = new LineNumberReader(r);

				String returnMsg = "";
				String line = "";
				try {
					while ((line = returnData.readLine()) != null) {
						System.out.println(line);
						returnMsg += "\n" + line;
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				Log.e(TAG, "PingReturn:" + returnMsg);
			}
		}, 1000, 5000);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopCheckNetSpeed();
		if (netPacketLossRateTimer != null) {
			netPacketLossRateTimer.cancel();
			netPacketLossRateTimer = null;
		}
		// The signal poll reposts itself, so it stops only when its pending message is removed
		// here.
		netHandler.removeMessages(MSG_WIFI_LEVEL);
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
			// Setting the receiver to null means a repeated onDestroy will not unregister it a
			// second time.
			mReceiver = null;
		}
	}

}
