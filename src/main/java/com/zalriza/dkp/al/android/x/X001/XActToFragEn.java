/*
 * Empty type the entrance fragment implements so the activity can hold it.
 */
package com.zalriza.dkp.al.android.x.X001;

public interface XActToFragEn {

}
