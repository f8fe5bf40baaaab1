package com.zalriza.dkp.al.android.work.result;

import org.json.JSONException;

/**
 * Three string getters over data; a missing key throws JSONException.
 */
public class Work00RResult extends HttpWorkResult {
	public Work00RResult() {
		super();
	}

	public Work00RResult(String s) throws JSONException {
		super(s);
	}

	public final String getA() throws JSONException {
		return data.getString("a");
	}

	public final String getB() throws JSONException {
		return data.getString("b");
	}

	public final String getC() throws JSONException {
		return data.getString("c");
	}
}
