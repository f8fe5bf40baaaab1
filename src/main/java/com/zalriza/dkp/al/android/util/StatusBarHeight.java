package com.zalriza.dkp.al.android.util;

import android.content.Context;

/**
 * Height in pixels of the system status bar, 0 when the system does not say.
 */
public class StatusBarHeight {

	public int getHeight(Context context) {
		int result = 0;
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = context.getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}
}
