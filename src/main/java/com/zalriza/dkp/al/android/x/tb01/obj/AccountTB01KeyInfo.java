/*
 * Pairs a label with a TB01KeyInfo and converts that pair to and from a JSON object, where key "a"
 * holds the label and key "b" holds the key info as a nested JSON string. One constructor encrypts
 * a key pair with a crypt derived from target and secondary. The other constructor rebuilds the
 * pair from the JSON that toJson writes.
 */
package com.zalriza.dkp.al.android.x.tb01.obj;

import com.zalriza.dkp.al.android.x.tb01.util.JsonParam;

import java.security.PrivateKey;
import java.security.PublicKey;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountTB01KeyInfo {
	private String label;
	private TB01KeyInfo keyInfo;

	public final String getLabel() {
		return label;
	}

	public final TB01KeyInfo getKeyInfo() {
		return keyInfo;
	}

	public AccountTB01KeyInfo(String target, String password, PublicKey publicKey, PrivateKey privateKey, String secondary) throws Exception {
		label = target;
		keyInfo = new TB01KeyInfo(password, publicKey, privateKey, new TB01KeyAesCreate(target, secondary));
	}

	public AccountTB01KeyInfo(JSONObject json) throws JSONException
	{
		JsonParam param = new JsonParam(json);
		
		label = param.getString("a");

		String b = param.getString("b");
		// When getString yields null for "b", keyInfo stays null, and toJson writes it back as
		// JSONObject.NULL.
		if (b != null) {
			keyInfo = new TB01KeyInfo(new JSONObject(b));
		}
	}
	
	public final JSONObject toJson() throws JSONException
	{
		JSONObject json = new JSONObject();
		
		json.put("a", label == null ? JSONObject.NULL : label);
		json.put("b", keyInfo == null ? JSONObject.NULL : keyInfo.toJsonString());

		return json;
	}
}
