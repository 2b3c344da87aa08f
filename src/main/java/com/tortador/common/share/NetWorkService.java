/*
 * Background service that watches connectivity and Wi-Fi signal strength for the host activity.
 * onCreate registers a receiver for connectivity and RSSI broadcasts and starts a polling loop on
 * the handler. When a mobile or Wi-Fi network is connected, the receiver runs NetworkHelper's ping
 * check and, on success, posts message 0 with the active NetworkInfo. The handler turns message 0
 * into a notification and a mode check using Wi-Fi or mobile strings, and message 2 into a
 * two-second signal poll. onDestroy stops the poll and unregisters the receiver.
 */
package com.tortador.common.share;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.tortador.common.helper.Logger;
import com.tortador.common.helper.NetworkHelper;
import com.tortador.mr100.app.H264Activity;
import com.ralretia.gd145.R;

public class NetWorkService extends Service {

	public static boolean isRunning = false;
	private ConnectivityManager cm = null;
	private WifiManager wifiManager = null;
	private WifiInfo wifiInfo = null;

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the service, so
	 * messages, including those sent from the ping callback, are handled on that thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// The type name "WIFI" selects the Wi-Fi strings and any other type selects the
				// mobile ones; this info was captured when the broadcast arrived.
				final NetworkInfo netinfo = (NetworkInfo) msg.obj; // 网络的信息
				// 网络连接通知
				NetworkHelper.showNotification(NetWorkService.this,
						netinfo.getTypeName().equals("WIFI") ? getText(R.string.Wifi_Network_connect_normal).toString()
								: getText(R.string.Mobile_Network_connect_normal).toString());
				NetworkHelper.checkMode(netinfo.getTypeName().equals("WIFI")
						? getText(R.string.Wifi_Network_connect_normal_Diologview).toString()
						: getText(R.string.Mobile_Network_connect_normal_Diologview).toString());
				break;
			case 2:
				wifiInfo = wifiManager.getConnectionInfo();
				// calculateSignalLevel with 5 levels gives 0 (weakest) to 4 (strongest), and these
				// map to 5 down to 1, so the host gets 1 for the strongest signal; for example,
				// level 4 gives setWifiSignal(1).
				switch (WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 5)) {
				case 0:
					H264Activity.setWifiSignal(5);
					break;
				case 1:
					H264Activity.setWifiSignal(4);
					break;
				case 2:
					H264Activity.setWifiSignal(3);
					break;
				case 3:
					H264Activity.setWifiSignal(2);
					break;
				case 4:
					H264Activity.setWifiSignal(1);
					break;

				default:
					break;
				}
				// Reschedules itself, so polling keeps running until onDestroy removes it.
				sendEmptyMessageDelayed(2, 2000);
				break;
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) {
				cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo mobNetInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				NetworkInfo wifiNetInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				// getNetworkInfo for TYPE_MOBILE is null on devices without mobile data.
				boolean mobConnected = mobNetInfo != null && mobNetInfo.isConnected();
				// Captured before the asynchronous ping so that the callback reports the network
				// seen at broadcast time.
				final NetworkInfo netinfo = cm.getActiveNetworkInfo();

				Logger.log("NetWorkService wifiNetInfo.isConnected():" + wifiNetInfo.isConnected());
				Logger.log("NetWorkService mobNetInfo.isConnected():" + mobConnected);

				Log.e("NetWorkService", "mReceiver");
				// With both networks down, the receiver only logs and posts nothing to the
				// handler.
				if (!mobConnected && !wifiNetInfo.isConnected()) {
					Logger.log("NetWorkService" + "unconnect");
				} else {
					Logger.log("NetWorkService" + "network");

					NetworkHelper.checkNetwork(new NetworkHelper.PingCallback() {
						@Override
						public void onResult(boolean result) {
							if (result) {
								Message msg = handler.obtainMessage();
								msg.what = 0;
								msg.obj = netinfo;
								handler.sendMessage(msg);
								Logger.log("网络可用");
							} else {
								handler.sendEmptyMessage(1);
								Log.e("NetWorkService", "网络不可用");
							}
						}
					});
				}

			} else if ("android.net.wifi.RSSI_CHANGED".equals(intent.getAction())) {

			}
		}
	};

	@Override
	public void onCreate() {

		IntentFilter filter = new IntentFilter();
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		filter.addAction("android.net.wifi.RSSI_CHANGED");
		registerReceiver(mReceiver, filter);

		wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

		// Runs the first poll at once; each later one is rescheduled by the handler itself.
		handler.sendEmptyMessage(2);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Without this removal the self-rescheduling poll would keep running after the service is
		// gone.
		handler.removeMessages(2);
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
			// Nulled so that a repeated onDestroy skips unregistering, which would otherwise throw
			// IllegalArgumentException.
			mReceiver = null;
		}
	}

	@Override
	public void onStart(Intent intent, int startId) {

		super.onStart(intent, startId);
	}

}
