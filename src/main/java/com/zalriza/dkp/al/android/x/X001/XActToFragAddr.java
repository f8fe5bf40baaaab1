/*
 * Callback through which the host activity hands this tab an XQueThreadInfoObj.
 */
package com.zalriza.dkp.al.android.x.X001;

import com.zalriza.dkp.al.android.x.co.qt.XQueThreadInfoObj;

public interface XActToFragAddr {
	public void showAddress(XQueThreadInfoObj taskInfo);
}
