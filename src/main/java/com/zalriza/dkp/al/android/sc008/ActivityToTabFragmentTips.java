package com.zalriza.dkp.al.android.sc008;

import com.zalriza.dkp.al.android.common.quethread.QueThreadInfoObj;

// Interface used to communicate from the activity to the fragment.
public interface ActivityToTabFragmentTips 
{
	/**
	 * Called with the item the queue thread finished, whose result holds the fetched data.
	 */
	public void onQueThreadResult(QueThreadInfoObj newestItem);
	/**
	 * Plain text commands from the activity.
	 */
	public void onActivityMessage(String msg);
}
