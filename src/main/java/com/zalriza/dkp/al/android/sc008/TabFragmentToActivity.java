package com.zalriza.dkp.al.android.sc008;

// Interface used to communicate from a tab fragment to its host activity.
public interface TabFragmentToActivity
{
	// Closes the host activity.
	public void onClose();
}
