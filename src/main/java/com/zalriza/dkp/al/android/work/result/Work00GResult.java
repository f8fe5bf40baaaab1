/*
 * Turns the payload's contact array (key a) into SynchronizedTransBoxContact objects, joining each
 * with the phone contact found by its lookup key in the given manager. Per item, flag b adds the
 * two name fields, and flags c and d, when false, add a profile and a public key with its token.
 */
package com.zalriza.dkp.al.android.work.result;

import com.zalriza.dkp.al.android.work.PhoneContactManager;
import com.zalriza.dkp.al.android.work.SynchronizedTransBoxContact;
import com.zalriza.dkp.al.android.work.TransBoxProfile;
import com.zalriza.dkp.al.android.work.TransBoxPublicKey;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Work00GResult extends HttpWorkResult {
	public Work00GResult() {
		super();
	}

	public Work00GResult(String s) throws JSONException {
		super(s);
	}

	public final String getZ() throws JSONException {
		return data.getString("z");
	}

	public final List<SynchronizedTransBoxContact> parseContacts(
			PhoneContactManager phoneContactManager) throws JSONException {
		final List<SynchronizedTransBoxContact> contacts = new ArrayList<SynchronizedTransBoxContact>();
		final JSONArray list = data.getJSONArray("a");
		for (int i = 0; i < list.length(); i++) {
			final JSONObject item = list.getJSONObject(i);
			// The lookup key and three flags are read outside the try, so a missing one throws
			// JSONException and stops the whole parse.
			final String lookupKey = item.getString("a");
			final boolean isBlocked = item.getBoolean("b");
			final boolean profileIsOmitted = item.getBoolean("c");
			final boolean keyIsOmitted = item.getBoolean("d");
			// Failures past this point, in the manager lookup or in reading a required part, skip
			// only this item: the stack trace is printed and the loop goes on.
			try {
				SynchronizedTransBoxContact contact = new SynchronizedTransBoxContact();
				contact.setBlocked(isBlocked);
				contact.setProfileOmitted(profileIsOmitted);
				contact.setKeyOmitted(keyIsOmitted);
				TransBoxProfile profile = null;
				TransBoxPublicKey key = null;
				contact.setPhoneContact(phoneContactManager
						.getContact(lookupKey));
				if (isBlocked) {
					contact.setName(item.getString("l"));
					contact.setDisplayName(item.getString("l1"));
				}
				if (!profileIsOmitted) {
					final String userId = item.getString("e");
					final String displayName = item.getString("f");
					// Avatar is optional: an absent key gives null rather than an exception.
					final String avatar = item.has("g") ? item.getString("g")
							: null;
					final String status = item.getString("k");
					profile = new TransBoxProfile();
					profile.setUserId(userId);
					profile.setDisplayName(displayName);
					profile.setAvatar(avatar);
					profile.setStatus(status);
					contact.setProfile(profile);
				}
				if (!keyIsOmitted) {
					final String keyId = item.getString("i");
					final String encodedKey = item.getString("j");
					key = new TransBoxPublicKey();
					key.setKeyId(keyId);
					key.setEncodedKey(encodedKey);
					contact.setPublicKey(key);
					// An absent m gives the empty fallback, and the token is then set to an empty
					// string, so a contact with a key always gets some token.
					final String token = item.optString("m", "");
					if (token != null && !token.equals(""))
						contact.setToken(token);
					else
						contact.setToken("");
				}
				contacts.add(contact);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return contacts;
	}

}
