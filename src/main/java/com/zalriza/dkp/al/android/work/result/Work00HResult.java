/*
 * Reads five string keys, a to e, from the payload of an HTTP result, which can also be rebuilt
 * from stored JSON text. Each getter needs data non-null and throws JSONException on a missing
 * key.
 */
package com.zalriza.dkp.al.android.work.result;

import org.json.JSONException;

public class Work00HResult extends HttpWorkResult {
	public Work00HResult() {
		super();
	}

	public Work00HResult(String s) throws JSONException {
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
