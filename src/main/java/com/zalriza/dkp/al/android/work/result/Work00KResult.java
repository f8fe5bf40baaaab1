/*
 * Adds nothing to the HTTP result beyond both constructors, empty or from stored JSON.
 */
package com.zalriza.dkp.al.android.work.result;

import org.json.JSONException;

public class Work00KResult extends HttpWorkResult {
	public Work00KResult() {
		super();
	}

	public Work00KResult(String s) throws JSONException {
		super(s);
	}
}
