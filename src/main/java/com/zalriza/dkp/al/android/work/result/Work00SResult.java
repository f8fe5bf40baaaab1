package com.zalriza.dkp.al.android.work.result;

/**
 * Adds nothing; only the default constructor exists.
 */
public class Work00SResult extends HttpWorkResult {
	public Work00SResult() {
		super();
	}
}
