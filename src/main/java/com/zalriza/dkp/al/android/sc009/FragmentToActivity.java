/*
 * Calls the fragments make on their host activity, such as openShare.
 */
package com.zalriza.dkp.al.android.sc009;

public interface FragmentToActivity {
	public void openShare(String id);
	
	public void showScreen(String id);
	
	public void sendAction(String s);
	
	public String getValue(String s);
}
