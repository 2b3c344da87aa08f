/*
 * Tells one listener whether Wi-Fi is connected each time a connectivity broadcast reaches the
 * wrapped activity. register attaches a new receiver to the activity, and each broadcast reads the
 * Wi-Fi NetworkInfo and passes its connected state on. The listener field is read at every
 * broadcast, so setListener works before or after register.
 */
package com.tortador.common.share;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.FragmentActivity;

public class NetworkChangeMonitor {
	private BroadcastReceiver receiver;
	private FragmentActivity activity;
	private ConnectivityManager connectivityManager = null;
	private NetworkChangeListener listener;
	private static boolean registered = false;

	public NetworkChangeMonitor(FragmentActivity activity) {
		this.activity = activity;
	}

	/**
	 * Each call builds a new receiver and overwrites the field, so only the latest one can later
	 * be unregistered.
	 */
	public void register() {

		receiver = new ConnectivityReceiver();

		IntentFilter filter = new IntentFilter();
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		activity.registerReceiver(receiver, filter);

	}

	public void setListener(NetworkChangeListener listener) {
		this.listener = listener;
	}

	/**
	 * Acts only once register has run and set the receiver.
	 */
	public void unregister() {
		if (receiver != null)
			activity.unregisterReceiver(receiver);
	}

	private class ConnectivityReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (listener != null) {
				// Reports Wi-Fi state only; a mobile connection alone gives false.
				listener.onNetworkChanged(wifiNetInfo.isConnected());
			}
		}
	}

	public interface NetworkChangeListener {
		public void onNetworkChanged(boolean isConnected);
	}

}
