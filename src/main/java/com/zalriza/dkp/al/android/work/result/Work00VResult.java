/*
 * Reads three booleans (e, g, h) and two strings (f, z) from the payload of an HTTP result. None
 * of these has a default: a missing key throws JSONException.
 */
package com.zalriza.dkp.al.android.work.result;

import org.json.JSONException;

public class Work00VResult extends HttpWorkResult {
	public Work00VResult() {
		super();
	}

	public Work00VResult(String s) throws JSONException {
		super(s);
	}

	public final boolean getE() throws JSONException {
		return data.getBoolean("e");
	}
	
	public final String getF() throws JSONException {
		return data.getString("f");
	}
	
	public final boolean getG() throws JSONException {
		return data.getBoolean("g");
	}
	
	public final boolean getH() throws JSONException {
		return data.getBoolean("h");
	}
	
	public final String getZ() throws JSONException {
		return data.getString("z");
	}
	
}
