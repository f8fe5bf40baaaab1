/*
 * Reads one boolean (key a) and four strings (keys b to e) from the payload of an HTTP result.
 * Each getter needs data to be non-null and throws JSONException when its key is missing or
 * mistyped.
 */
package com.zalriza.dkp.al.android.work.result;

import org.json.JSONException;

public class Work006Result extends HttpWorkResult {
	public Work006Result() {
		super();
	}

	public Work006Result(String s) throws JSONException {
		super(s);
	}

	public final boolean getA() throws JSONException {
		return data.getBoolean("a");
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
