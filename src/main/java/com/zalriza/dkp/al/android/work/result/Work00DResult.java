/*
 * Reads string key a from the payload and checks the status against one fixed code.
 */
package com.zalriza.dkp.al.android.work.result;

import org.json.JSONException;

public class Work00DResult extends HttpWorkResult {
	public Work00DResult() {
		super();
	}

	public final boolean isW090104() {
		return "W090104".equals(status);
	}

	public final String getA() throws JSONException {
		return data.getString("a");
	}
}
