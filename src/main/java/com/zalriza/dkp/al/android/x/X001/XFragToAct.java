/*
 * Empty type; fragments cast their host context to it on attach.
 */
package com.zalriza.dkp.al.android.x.X001;

public interface XFragToAct {

}
