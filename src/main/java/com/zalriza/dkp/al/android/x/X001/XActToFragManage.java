/*
 * Callback through which the host activity hands an XQueThreadInfoObj to show in the queue.
 */
package com.zalriza.dkp.al.android.x.X001;

import com.zalriza.dkp.al.android.x.co.qt.XQueThreadInfoObj;

public interface XActToFragManage {
	public void showQueue(XQueThreadInfoObj taskInfo);
}
