/*
 * An id plus an encoded public key string, kept in JSON under "a" and "b"; toPublicKey turns the
 * string into a java.security PublicKey through Pki.parsePublicKey.
 */
package com.zalriza.dkp.al.android.work;

import com.zalriza.dkp.al.android.secure.Pki;

import java.security.PublicKey;

import org.json.JSONObject;

public class TransBoxPublicKey {

	private String keyId;
	private String encodedKey;

	public final String getKeyId() {
		return keyId;
	}

	public final void setKeyId(String keyId) {
		this.keyId = keyId;
	}

	public final void setEncodedKey(String encodedKey) {
		this.encodedKey = encodedKey;
	}

	public final PublicKey toPublicKey() throws Exception {
		// The key is parsed again on every call; nothing is cached.
		PublicKey publicKey = Pki.parsePublicKey(encodedKey);
		return publicKey;
	}

	/**
	 * Returned as an object so chat and contact JSON can nest it.
	 */
	public final JSONObject toJson() throws Exception {

		JSONObject j = new JSONObject();

		j.put("a", keyId);
		j.put("b", encodedKey);

		return j;
	}

	public static final TransBoxPublicKey fromJson(String js) throws Exception {

		JSONObject j = new JSONObject(js);

		return fromJsonObject(j);
	}

	/**
	 * Both members are required; getString throws when either is missing.
	 */
	public static final TransBoxPublicKey fromJsonObject(JSONObject j) throws Exception {

		TransBoxPublicKey pbk = new TransBoxPublicKey();

		pbk.keyId = j.getString("a");
		pbk.encodedKey = j.getString("b");

		return pbk;
	}

}
