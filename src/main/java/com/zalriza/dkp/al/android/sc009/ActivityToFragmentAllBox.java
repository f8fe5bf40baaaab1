/*
 * Declares a single callback that delivers a QueThreadInfoObj to whatever class implements it.
 */
package com.zalriza.dkp.al.android.sc009;

import com.zalriza.dkp.al.android.common.quethread.QueThreadInfoObj;

public interface ActivityToFragmentAllBox {
    void onQueThreadInfo(QueThreadInfoObj dataObj);
}
