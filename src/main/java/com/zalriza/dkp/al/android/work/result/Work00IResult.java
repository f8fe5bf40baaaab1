/*
 * Reads five string keys, a to e, from the payload; each getter throws JSONException when its key
 * is missing or not a string, and data must be set.
 */
package com.zalriza.dkp.al.android.work.result;

import org.json.JSONException;

public class Work00IResult extends HttpWorkResult {
	public Work00IResult() {
		super();
	}

	public Work00IResult(String s) throws JSONException {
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

	public final String getD() throws JSONException {
		return data.getString("d");
	}

	public final String getE() throws JSONException {
		return data.getString("e");
	}
}
