/*
 * Callback through which the host activity pushes a box code or a file to show.
 */
package com.zalriza.dkp.al.android.x.X001;

public interface XActToFragDe {
	public void showBox(String boxType, String boxContent);
}
