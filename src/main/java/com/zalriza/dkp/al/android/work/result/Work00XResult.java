/*
 * Only the two HTTP result constructors: empty, or rebuilt from JSON text.
 */
package com.zalriza.dkp.al.android.work.result;

import org.json.JSONException;

public class Work00XResult extends HttpWorkResult {
	public Work00XResult() {
		super();
	}

	public Work00XResult(String s) throws JSONException {
		super(s);
	}
}
