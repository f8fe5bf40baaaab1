package com.zalriza.dkp.al.android.work;

import org.json.JSONObject;

/**
 * The encryption entry the server sends with a registered contact; kept as it came.
 */
public class HcEncryptInfo {

	private JSONObject info;

	public HcEncryptInfo(JSONObject info) {
		this.info = info;
	}
}
