/*
 * Reads fixed keys from the payload of an HTTP result: eight boolean flags and one string. Each
 * getter reads straight from data, so data must be non-null, and a missing key or a value of the
 * wrong type throws JSONException.
 */
package com.zalriza.dkp.al.android.work.result;

import org.json.JSONException;

public class Work004Result extends HttpWorkResult {
	public Work004Result() {
		super();
	}

	/**
	 * Rebuilds a stored result from its JSON text.
	 */
	public Work004Result(String s) throws JSONException {
		super(s);
	}

	public final boolean getA() throws JSONException {
		return data.getBoolean("a");
	}

	public final boolean getB() throws JSONException {
		return data.getBoolean("b");
	}
	
	public final boolean getC() throws JSONException {
		return data.getBoolean("c");
	}
	
	public final boolean getD() throws JSONException {
		return data.getBoolean("d");
	}
	
	public final boolean getE() throws JSONException {
		return data.getBoolean("e");
	}
	
	public final boolean getF() throws JSONException {
		return data.getBoolean("f");
	}
	
	public final boolean getG() throws JSONException {
		return data.getBoolean("g");
	}
	
	public final String getH() throws JSONException {
		return data.getString("h");
	}

	public final boolean getI() throws JSONException {
		return data.getBoolean("i");
	}
}
