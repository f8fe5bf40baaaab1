/*
 * Forwards accessibility events to the application's shared EasyBox while the application is not
 * active. It publishes its connection state through the static instance and connected fields, set
 * on connect or rebind and cleared on unbind or destroy. Static checks combine a block flag in the
 * TRANSBOXACCESSIBILITYSERVICE preference file, shared with ShortCutMenuService, with the system's
 * list of enabled accessibility services.
 */
package com.zalriza.dkp.al.android.service;

import android.accessibilityservice.AccessibilityService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.view.accessibility.AccessibilityEvent;

import com.zalriza.dkp.al.android.TransBoxApplication;
import com.zalriza.dkp.al.android.easybox.EasyBox;

public class TransBoxAccessibilityService extends AccessibilityService {

	/**
	 * Set and cleared together with connected, so it is null whenever connected is false.
	 */
	public static TransBoxAccessibilityService instance = null;
	public static boolean connected = false;
	private TransBoxApplication app;
	private static String blockKey = "KEY_BLOCK_FLAG";

	@Override
	public void onAccessibilityEvent(AccessibilityEvent accessibilityEvent) {
		try {
			handleEvent(accessibilityEvent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onInterrupt() {

	}

	@Override
	public void onServiceConnected() {
		connected = true;
		instance = this;
		super.onServiceConnected();
	}

	@Override
	public boolean onUnbind(Intent intent) {
		instance = null;
		connected = false;
		return super.onUnbind(intent);
	}

	@Override
	public void onRebind(Intent intent) {
		instance = this;
		connected = true;
		super.onRebind(intent);
	}

	@Override
	public void onDestroy() {
		instance = null;
		connected = false;
	}

	public final static boolean isEnabled(Context context) {
		// A stored block flag overrides the system setting.
		if (isBlocked(context)) {
			return false;
		}
		boolean result = false;
		String ser = new ComponentName(context, TransBoxAccessibilityService.class).flattenToString();
		// The setting lists flattened component names; a plain substring check is used, and a null
		// value counts as not enabled.
		String settingValue = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
		if (settingValue != null) {
			result = settingValue.contains(ser);
		}
		return result;
	}

	public final static boolean isBlocked(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("TRANSBOXACCESSIBILITYSERVICE", MODE_PRIVATE);
		return sharedPreferences.getBoolean(blockKey, false);
	}

	private final void handleEvent(AccessibilityEvent event) {
		app = (TransBoxApplication) TransBoxAccessibilityService.this.getApplicationContext();
		// Events are dropped while the application reports itself active, and also while no
		// EasyBox exists.
		if (app.getActive()) {
			return;
		}
		EasyBox easyBox = app.getEasyBox();
		if (easyBox != null) {
			easyBox.getAccessibilityEventManager().onAccessibilityEvent(event);
		}
	}
}
