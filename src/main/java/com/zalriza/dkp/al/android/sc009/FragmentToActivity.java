package com.zalriza.dkp.al.android.sc009;

/**
 * Callbacks the host activity provides to its sc009 fragments.
 */
public interface FragmentToActivity {
	public void openShare(String id);
	
	public void requestItem(String id);
	
	public void handleText(String s);
	
	public String resolveText(String s);
}
