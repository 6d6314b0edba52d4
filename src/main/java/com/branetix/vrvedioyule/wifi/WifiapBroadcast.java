/*
 * Fans out scan-result, Wi-Fi-state and network-state broadcasts to every handler added through
 * addehList, in the order they were added. Handlers get no arguments and must query the current
 * state themselves. Which of the three actions arrive depends on the filter the receiver is
 * registered with.
 */
package com.branetix.vrvedioyule.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 把 Wi-Fi 广播分发给已登记的 EventHandler
 */
public class WifiapBroadcast extends BroadcastReceiver {

	public interface EventHandler {
		void handleConnectChange();

		void scanResultsAvailable();

		void wifiStatusNotification();
	}

	private List<EventHandler> ehList = new ArrayList<EventHandler>();

	/**
	 * Handlers cannot be removed, and a handler added twice is called twice. Adding one from
	 * inside a callback changes the list mid-loop and throws ConcurrentModificationException.
	 */
	public void addehList(EventHandler handler) {
		ehList.add(handler);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
			for (EventHandler eh : ehList) {
				eh.scanResultsAvailable();
			}
		} else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
			for (EventHandler eh : ehList) {
				eh.wifiStatusNotification();
			}
		} else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
			NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
			// 只在连上时通知
			if (info != null && info.isConnected()) {
				for (EventHandler eh : ehList) {
					eh.handleConnectChange();
				}
			}
		}
	}
}
