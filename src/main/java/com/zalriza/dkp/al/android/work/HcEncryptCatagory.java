/*
 * Holds a pair of strings, read either from the "hc1" and "hc2" members of a JSON object or passed
 * in directly, with no setters afterwards.
 */
package com.zalriza.dkp.al.android.work;

import org.json.JSONException;
import org.json.JSONObject;

public class HcEncryptCatagory {

	private String firstKey;
	private String secondKey;

	/**
	 * getString throws JSONException when either member is absent, so no instance is built from
	 * partial JSON.
	 */
	public HcEncryptCatagory(JSONObject obj) throws JSONException {
		this.firstKey = obj.getString("hc1");
		this.secondKey = obj.getString("hc2");
	}

	public HcEncryptCatagory(String firstKey, String secondKey)
			throws JSONException {
		this.firstKey = firstKey;
		this.secondKey = secondKey;
	}

	public final String getFirstKey() {
		return firstKey;
	}

	public final String getSecondKey() {
		return secondKey;
	}
}
