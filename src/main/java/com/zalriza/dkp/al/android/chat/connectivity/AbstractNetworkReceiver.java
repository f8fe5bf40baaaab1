package com.zalriza.dkp.al.android.chat.connectivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

/**
 * Abstract BroadcastReceiver for receiving connectivity changes. Subclasses
 * implement the abstract methods which react to the current connection.
 * <p>The static {@link #isConnected(android.content.Context)} method provides
 * the connectivity state and can be used from any other place in the code.
 * </p>
 * <p>Each of the abstract methods {@link #WIFINetwork()}, {@link #mobileNetwork()}
 * and {@link #noNetwork()} has its own documentation.</p>
 */
public abstract class AbstractNetworkReceiver extends BroadcastReceiver {

	/**
	 * Checks the state of connectivity from the system service
	 * ConnectivityManager. Depending on the status it calls one of the abstract
	 * methods: {@link #WIFINetwork()}, {@link #mobileNetwork()},
	 * {@link #noNetwork()}. Any exception is ignored.
	 *
	 * @param context Context
	 * @param intent Intent
	 * */
	@Override
	public void onReceive(Context context, Intent intent) {

		// A null intent carries no event, so no callback runs.
		if (intent == null)
			return;

		// A null service or null WiFi NetworkInfo throws here and is swallowed, so no callback runs
		// at all.
		try {
			// get the state of users Internet connection
			ConnectivityManager connMgr = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// check if connected to Wifi Internet or mobile Internet

			android.net.NetworkInfo.State wifi = connMgr.getNetworkInfo(
					ConnectivityManager.TYPE_WIFI).getState();

			// Both states are read before branching; a missing mobile NetworkInfo gives a null
			// mobile state.
			android.net.NetworkInfo mobileInfo = connMgr.getNetworkInfo(
					ConnectivityManager.TYPE_MOBILE);
			android.net.NetworkInfo.State mobile = mobileInfo != null ? mobileInfo.getState() : null;

			// Mobile counts only while WiFi is not connected, so mobileNetwork never fires when
			// both are up.
			if (wifi != null && mobile != null
					&& android.net.NetworkInfo.State.CONNECTED != wifi
					&& android.net.NetworkInfo.State.CONNECTED == mobile) {
				mobileNetwork();

			} else if (wifi != null && mobile != null
					&& android.net.NetworkInfo.State.CONNECTED != wifi
					&& android.net.NetworkInfo.State.CONNECTED != mobile) {
				// Fires only when both states are known and neither is CONNECTED; CONNECTING and
				// DISCONNECTED both count as no network.
				noNetwork();

			} else if (wifi != null
					&& android.net.NetworkInfo.State.CONNECTED == wifi) {
				// Reached when WiFi is CONNECTED whatever the mobile state; a null mobile state
				// with WiFi down triggers nothing.
				WIFINetwork();
			}

		} catch (Exception e) {

			// ignore

		}
	}

	/**
	 * Returns true when connected to WiFi, or to a mobile network while WiFi is not connected.
	 *
	 * @param context Context
	 */
	public static boolean isConnected(Context context) {

		// get the state of users Internet connection
		ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// check if connected to Wifi Internet or mobile Internet

		android.net.NetworkInfo.State wifi = connMgr.getNetworkInfo(
				ConnectivityManager.TYPE_WIFI).getState();

		// Unlike onReceive, nothing is caught here, so a null WiFi NetworkInfo throws to the caller.
		android.net.NetworkInfo mobileInfo = connMgr.getNetworkInfo(
				ConnectivityManager.TYPE_MOBILE);
		android.net.NetworkInfo.State mobile = mobileInfo != null ? mobileInfo.getState() : null;

		// Same rule as the callbacks: WiFi CONNECTED, or mobile CONNECTED while WiFi is not.
		boolean connected = (wifi != null && mobile != null
				&& android.net.NetworkInfo.State.CONNECTED != wifi
				&& android.net.NetworkInfo.State.CONNECTED == mobile)
				|| (wifi != null && android.net.NetworkInfo.State.CONNECTED == wifi);

		return connected;
	}

	/**
	 * In event of mobile network. For example , if you need show a warning
	 * message , if you want run some of your synchronization logic based on
	 * current connection.
	 */
	public abstract void mobileNetwork();

	/**
	 * In event of good WIFI network. For example , if you want run your
	 * synchronization logic
	 */
	public abstract void WIFINetwork();

	/**
	 * In event of no network. For example , if you want show warning with
	 * "no internet connection" .
	 */
	public abstract void noNetwork();
}
