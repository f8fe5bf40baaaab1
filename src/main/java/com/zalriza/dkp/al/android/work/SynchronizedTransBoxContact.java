/*
 * A contact as the app knows it: blocked, omitted and favourite flags, a name and token, an
 * optional profile and public key, plus a linked phone contact, a display name and HcEncryptInfo.
 * toJson writes only the three flags, the name, the token and, unless their omitted flag is set,
 * the profile and key, under one-letter keys, and fromJson reverses that. The phone contact,
 * display name, favourite flag and HcEncryptInfo are not in the JSON, so after a round trip they
 * are back to null or false and must be set again.
 */
package com.zalriza.dkp.al.android.work;

import org.json.JSONObject;

public class SynchronizedTransBoxContact {

	private boolean blocked;
	private boolean profileOmitted;
	private boolean keyOmitted;
	private PhoneContact phoneContact;
	private String name;
	private String displayName;
	private String token;
	private TransBoxProfile profile;
	private TransBoxPublicKey publicKey;
	private HcEncryptInfo hcEncryptInfo;

	private boolean favorite;

	public final boolean isFavorite() {
		return favorite;
	}

	public final void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}

	public final HcEncryptInfo getHcEncryptInfo() {
		return hcEncryptInfo;
	}

	public final void setHcEncryptInfo(HcEncryptInfo hcEncryptInfo) {
		this.hcEncryptInfo = hcEncryptInfo;
	}

	public final boolean isBlocked() {
		return blocked;
	}

	public final void setBlocked(boolean blocked) {
		this.blocked = blocked;
	}

	public final boolean isProfileOmitted() {
		return profileOmitted;
	}

	public final void setProfileOmitted(boolean profileOmitted) {
		this.profileOmitted = profileOmitted;
	}

	public final void setKeyOmitted(boolean keyOmitted) {
		this.keyOmitted = keyOmitted;
	}

	public final PhoneContact getPhoneContact() {
		return phoneContact;
	}

	public final void setPhoneContact(PhoneContact phoneContact) {
		this.phoneContact = phoneContact;
	}

	public final String getName() {
		return name;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final String getDisplayName() {
		return displayName;
	}

	public final void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public final void setToken(String token) {
		this.token = token;
	}

	public final TransBoxProfile getProfile() {
		return profile;
	}

	public final void setProfile(TransBoxProfile profile) {
		this.profile = profile;
	}

	public final TransBoxPublicKey getPublicKey() {
		return publicKey;
	}

	public final void setPublicKey(TransBoxPublicKey publicKey) {
		this.publicKey = publicKey;
	}

	/**
	 * Gives the same value as getDisplayName.
	 */
	public final String getDisplayKey() {
		return displayName;
	}

	public final String getToken() {
		return token;
	}

	public final String toJson() throws Exception {

		JSONObject j = new JSONObject();

		j.put("a", blocked);
		j.put("b", profileOmitted);
		j.put("c", keyOmitted);
		
		j.put("e", name);
		j.put("z", token);

		// When profileOmitted is false the profile must be non-null, or this throws
		// NullPointerException; when it is true the "f" member is left out.
		if (!profileOmitted) {
			j.put("f", profile.toJson());
		}

		// Same rule for the key: keyOmitted false needs a non-null publicKey, true leaves "g" out.
		if (!keyOmitted) {
			j.put("g", publicKey.toJson());
		}

		return j.toString();
	}

	public static final SynchronizedTransBoxContact fromJson(String js)
			throws Exception {
		SynchronizedTransBoxContact ctc = new SynchronizedTransBoxContact();
		JSONObject j = new JSONObject(js);
		// Members a, b, c, e and z are required; getBoolean and getString throw when one is
		// missing.
		ctc.blocked = j.getBoolean("a");
		ctc.profileOmitted = j.getBoolean("b");
		ctc.keyOmitted = j.getBoolean("c");
		ctc.name = j.getString("e");
		ctc.token = j.getString("z");
		// The flags must be read before this point, because they decide whether "f" and "g" are
		// read; an omitted part stays null.
		if (!ctc.profileOmitted) {
			ctc.profile = TransBoxProfile.fromJson(j.getString("f"));
		}
		if (!ctc.keyOmitted) {
			ctc.publicKey = TransBoxPublicKey.fromJson(j.getString("g"));
		}

		return ctc;
	}

	// a group of contacts rather than one person; such entries are not matched or cached by profile
	private boolean smartGroup;

	/**
	 * Reads the flag only; smartGroup is not written by toJson or read by fromJson, so a loaded
	 * contact reports false.
	 */
	public final boolean isSmartGroup() {
		return smartGroup;
	}

	// true when the server sent no HcEncryptInfo for this contact
	private boolean hcInfoOmitted;

	/**
	 * hcInfoOmitted is not part of the JSON, so it does not survive save and load.
	 */
	public final void setHcInfoOmitted(boolean hcInfoOmitted) {
		this.hcInfoOmitted = hcInfoOmitted;
	}
}
