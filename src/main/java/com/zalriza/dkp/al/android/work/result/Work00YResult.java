/*
 * Only the two HTTP result constructors: empty, or rebuilt from JSON text.
 */
package com.zalriza.dkp.al.android.work.result;

import org.json.JSONException;

public class Work00YResult extends HttpWorkResult {
	public Work00YResult() {
		super();
	}

	public Work00YResult(String s) throws JSONException {
		super(s);
	}
}
