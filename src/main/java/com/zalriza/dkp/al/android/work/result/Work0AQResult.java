/*
 * Exposes three required reply strings, "y", "y0" and "ac", as file name, file key and account id;
 * a missing key throws JSONException.
 */
package com.zalriza.dkp.al.android.work.result;

import org.json.JSONException;

public class Work0AQResult extends HttpWorkResult {

	public Work0AQResult() {
	}

	public Work0AQResult(String data) throws JSONException {
		super(data);
	}

	public final String getFileName() throws JSONException {
		return data.getString("y");
	}

	public final String getFileKey() throws JSONException {
		return data.getString("y0");
	}

	public final String getAccountId() throws JSONException {
		return data.getString("ac");
	}

}
