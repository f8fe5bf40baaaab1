/*
 * Exposes one required reply string, key "a", through getValue, which throws JSONException when it
 * is absent.
 */
package com.zalriza.dkp.al.android.work.result;

import org.json.JSONException;

public class Work0Q1Result extends HttpWorkResult {

	public Work0Q1Result() {
	}

	public Work0Q1Result(String resultBody) throws JSONException {
		super(resultBody);
	}

	public final String getValue() throws JSONException {
		return data.getString("a");
	}

}
