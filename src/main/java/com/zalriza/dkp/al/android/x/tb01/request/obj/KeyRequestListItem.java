/*
 * Reads one key request row from JSON through JsonParam: sequence, creation time, status and an
 * embedded account profile. The profile arrives as JSON text that is parsed into a second object.
 * fromJsonArray converts a whole array to a list in order, and any row that fails to parse makes
 * the whole call throw.
 */
package com.zalriza.dkp.al.android.x.tb01.request.obj;

import com.zalriza.dkp.al.android.x.tb01.util.JsonParam;
import com.zalriza.dkp.al.android.x.tb01.value.KeyRequestStatus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class KeyRequestListItem {

	// ================================================================================================================

	public long seq; // a = seq
	/**
	 * The fields are public and can be changed directly; these getters only return them.
	 */
	public final long getSeq() {
		return this.seq;
	}

	public long createdAt; // b = created_at
	public final long getCreatedAt() {
		return this.createdAt;
	}

	public KeyRequestStatus status; // c = status
	public final KeyRequestStatus getStatus() {
		return this.status;
	}

	// "d" = profile, JSON text of the account profile
	public AccountProfileInfo profile;

	public final AccountProfileInfo getProfile() {
		return this.profile;
	}

	public KeyRequestListItem(JSONObject parameter) throws Exception {
		JsonParam param = new JsonParam(parameter);
		// Missing numbers become 0. For example, an absent "b" gives createdAt 0.
		this.seq = param.getLong("a", 0L);
		this.createdAt = param.getLong("b", 0L);
		// An absent "c" falls back to the ING code.
		this.status = KeyRequestStatus.fromCode(param.getInt("c", KeyRequestStatus.ING.getCode()));
		// "d" holds JSON text, not a nested object, so it is parsed a second time. Text that is
		// not a valid JSON object makes the JSONObject constructor throw a JSONException.
		this.profile = new AccountProfileInfo(new JSONObject(param.getString("d")));
	}

	// ================================================================================================================

	public static final List<KeyRequestListItem> fromJsonArray(JSONArray array) throws Exception {
		// A null array returns an empty list rather than null.
		List<KeyRequestListItem> list = new ArrayList<KeyRequestListItem>();

		if (array != null) {
			for (int i = 0; i < array.length(); i++) {

				JSONObject item = array.getJSONObject(i);
				KeyRequestListItem keyRequest = new KeyRequestListItem(item);
				list.add(keyRequest);
			}
		}
		return list;
	}

}
