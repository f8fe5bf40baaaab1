/*
 * Reads a reply into typed values: each getter returns one required string and throws
 * JSONException when it is absent, and two parsers turn arrays "b" and "a" into key-owner items
 * and contacts. parseContacts joins each entry to the local contact that the given
 * PhoneContactManager returns for the entry's "a" value, then attaches profile and key parts as
 * the entry's flags allow.
 */
package com.zalriza.dkp.al.android.work.result;

import com.zalriza.dkp.al.android.work.BoxDataKeyOwnerListItem;
import com.zalriza.dkp.al.android.work.PhoneContactManager;
import com.zalriza.dkp.al.android.work.SynchronizedTransBoxContact;
import com.zalriza.dkp.al.android.work.TransBoxProfile;
import com.zalriza.dkp.al.android.work.TransBoxPublicKey;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Work0AOResult extends HttpWorkResult {

	public Work0AOResult() {
	}

	public Work0AOResult(String data) throws JSONException {
		super(data);
	}

	public final String getRequestToken() throws JSONException {
		return data.getString("z");
	}

	public final String getCode() throws JSONException {
		return data.getString("c");
	}

	public final String getDisplayName() throws JSONException {
		return data.getString("d");
	}

	public final String getEmail() throws JSONException {
		return data.getString("e");
	}

	public final String getPhone() throws JSONException {
		return data.getString("f");
	}

	public final String getPhone0() throws JSONException {
		return data.getString("f0");
	}

	public final String getPhone1() throws JSONException {
		return data.getString("f1");
	}

	public final String getPhone2() throws JSONException {
		return data.getString("f2");
	}

	public final String getAvatarUrl() throws JSONException {
		return data.getString("y");
	}

	public final String getAccountId() throws JSONException {
		return data.getString("ac");
	}

	/**
	 * Builds one item per element of "b" in array order; an empty array gives an empty list, and a
	 * missing "b" or a bad element throws with no partial list.
	 */
	public List<BoxDataKeyOwnerListItem> parseKeyOwnerList() throws JSONException {
		List<BoxDataKeyOwnerListItem> list = new ArrayList<BoxDataKeyOwnerListItem>();
		JSONArray a = data.getJSONArray("b");
		for (int i = 0; i < a.length(); i++) {
			JSONObject obj = (JSONObject) a.getJSONObject(i);
			BoxDataKeyOwnerListItem item = new BoxDataKeyOwnerListItem(obj);
			list.add(item);
		}
		return list;
	}

	public final List<SynchronizedTransBoxContact> parseContacts(PhoneContactManager cm) throws JSONException {
		List<SynchronizedTransBoxContact> list = new ArrayList<SynchronizedTransBoxContact>();
		JSONArray a = data.getJSONArray("a");
		for (int i = 0; i < a.length(); i++) {
			JSONObject obj = (JSONObject) a.getJSONObject(i);
			// These four reads sit outside the try, so an entry lacking "a" or any of the three
			// flags aborts the whole parse instead of skipping just that entry.
			String phone = obj.getString("a");
			boolean isBlocked = obj.getBoolean("b");
			boolean isProfileOmitted = obj.getBoolean("c");
			boolean isKeyOmitted = obj.getBoolean("d");
			try {
				SynchronizedTransBoxContact c = new SynchronizedTransBoxContact();
				c.setBlocked(isBlocked);
				c.setProfileOmitted(isProfileOmitted);
				c.setKeyOmitted(isKeyOmitted);
				c.setPhoneContact(cm.getContact(phone));
				// A blocked entry must carry both "l" and "l1"; without either, the catch below
				// drops it.
				if (isBlocked) {
					c.setName(obj.getString("l"));
					c.setDisplayName(obj.getString("l1"));
				}

				// profile and public key sections are only present when not omitted
				if (!isProfileOmitted) {
					String userId = obj.getString("e");
					String displayName = obj.getString("f");
					String avatarImage = null;
					// Only "g" is optional here and leaves the avatar null; a missing "e", "f" or
					// "k" drops the contact.
					if (obj.has("g")) {
						avatarImage = obj.getString("g");

					}
					String status = obj.getString("k");
					TransBoxProfile p = new TransBoxProfile();
					p.setUserId(userId);
					p.setDisplayName(displayName);
					p.setAvatar(avatarImage);
					p.setStatus(status);
					c.setProfile(p);
				}

				// Key id and encoded key are required together; if either is missing the contact is
				// dropped. A missing "m" gives an empty token.
				if (!isKeyOmitted) {
					String keyId = obj.getString("i");
					String encodedKey = obj.getString("j");
					TransBoxPublicKey pk = new TransBoxPublicKey();
					pk.setKeyId(keyId);
					pk.setEncodedKey(encodedKey);
					c.setPublicKey(pk);
					String tokenBase64 = obj.optString("m", "");
					if (tokenBase64 == null || tokenBase64.equals("")) {
						c.setToken("");
					} else {
						c.setToken(tokenBase64);
					}
				}
				list.add(c);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return list;
	}

}
