/*
 * A user's profile, with id, display name, avatar and status, converted to and from a JSONObject
 * under the keys a, b, c and e. The id and display name are required when parsing, while avatar
 * and status are optional and come back null when absent.
 */
package com.zalriza.dkp.al.android.work;

import org.json.JSONObject;

public class TransBoxProfile {

	private String userId;
	private String displayName;
	private String avatar;
	private String status;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public final String getDisplayName() {
		return displayName;
	}

	public final void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public final String getAvatar() {
		return avatar;
	}

	public final void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public final String getStatus() {
		return status;
	}

	public final void setStatus(String status) {
		this.status = status;
	}

	/**
	 * Returns the object itself so callers can nest it; SynchronizedTransBoxContact stores its
	 * text under "f".
	 */
	public final JSONObject toJson() throws Exception {

		JSONObject j = new JSONObject();

		// put with a null value leaves the member out, which fromJsonObject accepts for c and e
		// but rejects for a and b.
		j.put("a", userId);
		j.put("b", displayName);
		j.put("c", avatar);
		j.put("e", status);

		return j;
	}

	public static final TransBoxProfile fromJson(String js) throws Exception {

		JSONObject j = new JSONObject(js);
		return fromJsonObject(j);
	}

	public static final TransBoxProfile fromJsonObject(JSONObject j)
			throws Exception {

		TransBoxProfile prf = new TransBoxProfile();

		prf.userId = j.getString("a");
		prf.displayName = j.getString("b");
		prf.avatar = j.has("c") ? j.getString("c") : null;
		prf.status = j.has("e") ? j.getString("e") : null;

		return prf;
	}
}
