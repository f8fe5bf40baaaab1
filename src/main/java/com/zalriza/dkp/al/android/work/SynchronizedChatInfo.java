/*
 * A chat's id, label and public key, turned into a JSON string under the short keys z1, z2 and z3,
 * with the key nested as its own JSON object, and parsed back by fromJson.
 */
package com.zalriza.dkp.al.android.work;

import org.json.JSONObject;

public class SynchronizedChatInfo {

	private String chatId;
	private String label;
	private TransBoxPublicKey publicKey;
	
	public final String getChatId() {
		return chatId;
	}

	public final void setChatId(String chatId) {
		this.chatId = chatId;
	}

	public final String getLabel() {
		return label;
	}

	public final void setLabel(String label) {
		this.label = label;
	}
	
	public final TransBoxPublicKey getPublicKey() {
		return publicKey;
	}

	public final void setPublicKey(TransBoxPublicKey publicKey) {
		this.publicKey = publicKey;
	}

	public final String getTitle() {
		
		return label;
	}
	
	
	public final String toJson() throws Exception {
		
		JSONObject j = new JSONObject();
		
		j.put("z1", chatId);
		j.put("z2", label);
		// publicKey must be set before toJson is called, or this line throws NullPointerException.
		j.put("z3", publicKey.toJson());
		
		return j.toString();
	}

	public static final SynchronizedChatInfo fromJson(String js)  throws Exception {

		SynchronizedChatInfo c = new SynchronizedChatInfo();
		
		JSONObject j = new JSONObject(js);

		// getString throws when any of the three members is absent, so a partial record fails as a
		// whole instead of giving a half-filled object.
		c.chatId = j.getString("z1");
		c.label = j.getString("z2");
		// The nested key object is read as text and parsed again by TransBoxPublicKey.fromJson.
		c.publicKey = TransBoxPublicKey.fromJson(j.getString("z3"));


		return c;
	}


}
