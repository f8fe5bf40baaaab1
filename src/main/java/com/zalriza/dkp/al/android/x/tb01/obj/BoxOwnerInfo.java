/*
 * Read-only model of a box owner. The name, email and phone are read as strings from JSON keys
 * "a", "b" and "c" once in the constructor, then exposed through getters.
 */
package com.zalriza.dkp.al.android.x.tb01.obj;

import com.zalriza.dkp.al.android.x.tb01.util.JsonParam;

import org.json.JSONException;
import org.json.JSONObject;

public class BoxOwnerInfo {
	private String ownerName;
	private String ownerEmail;
	private String ownerPhone;
	public final String getOwnerName() {
		return ownerName;
	}
	public final String getOwnerEmail() {
		return ownerEmail;
	}
	public final String getOwnerPhone() {
		return ownerPhone;
	}

	public BoxOwnerInfo(JSONObject json) throws JSONException {
		JsonParam param = new JsonParam(json);
		ownerName = param.getString("a");
		ownerEmail = param.getString("b");
		ownerPhone = param.getString("c");
	}
}
