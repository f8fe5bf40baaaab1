/*
 * Holds the app configuration, an install id, three key strings and three parts joined by
 * semicolons, and stores it as JSON whose inner object is AES-CBC encrypted and Base64 encoded.
 * toJson writes the version in clear as "a" and the encrypted inner JSON as "b"; fromJson requires
 * "a" but decrypts with the version 1 cipher whatever it holds. buildCipher derives key and IV
 * from a SHA-256 digest of a fixed string, so every instance encrypts and decrypts with the same
 * key and IV.
 */
package com.zalriza.dkp.al.android.work;

import com.zalriza.dkp.al.android.secure.AesCbcCrypt;
import com.zalriza.dkp.al.android.secure.ShaCrypt;

import org.json.JSONObject;

public class TransBoxConfigData {

	/**
	 * String.split treats this as a regular expression; ';' has no special meaning there, so it
	 * splits literally.
	 */
	private final String separator = ";";

	private int version = 1;

	private String installId;
	private String keyA;
	private String keyB;
	private String keyC;
	/**
	 * Holds three values as "a;b;c"; null or empty means none have been set.
	 */
	private String joinedParts;

	public TransBoxConfigData() {
	}

	public int getVersion() {
		return version;
	}

	public final String getInstallId() {
		return installId;
	}

	public final void setInstallId(String installId) {
		this.installId = installId;
	}

	public final String getKeyA() {
		return keyA;
	}

	public final void setKeyA(String keyA) {
		this.keyA = keyA;
	}

	public String getKeyB() {
		return keyB;
	}

	public void setKeyB(String keyB) {
		this.keyB = keyB;
	}

	public String getKeyC() {
		return keyC;
	}

	public void setKeyC(String keyC) {
		this.keyC = keyC;
	}

	public final String toJson() throws Exception {

		JSONObject j = new JSONObject();

		j.put("a", version);
		// The inner object is encrypted before it is stored, so "b" holds Base64 text, not nested
		// JSON.
		j.put("b", toEncryptedJson());

		return j.toString();
	}

	private final String toEncryptedJson() throws Exception {

		JSONObject j = new JSONObject();

		j.put("a", installId);
		// All five values must be non-null here: put with null drops the member, and
		// fromEncryptedJson requires all five; createEmpty sets them to "" for a valid empty
		// state.
		j.put("b", joinedParts);

		j.put("c", keyA);
		j.put("d", keyB);
		j.put("e", keyC);

		String js = j.toString();

		// buildCipher derives the same key and IV on every call, so this cipher matches the one
		// built in fromEncryptedJson.
		AesCbcCrypt cipher = buildCipher(version);
		String encText = cipher.encryptToBase64(js);

		return encText;
	}

	public static final TransBoxConfigData createEmpty() {

		TransBoxConfigData emptyData = new TransBoxConfigData();
		emptyData.installId = "";
		emptyData.joinedParts = "";

		emptyData.keyA = "";
		emptyData.keyB = "";
		emptyData.keyC = "";
		return emptyData;
	}

	public static final TransBoxConfigData fromJson(String js) throws Exception {

		JSONObject j = new JSONObject(js);

		// Only checks that "a" is present and an integer; the value is discarded.
		j.getInt("a");

		String encData = j.getString("b");

		return fromEncryptedJson(encData);
	}

	private static final TransBoxConfigData fromEncryptedJson(String encData)
			throws Exception {

		int version = 1;
		AesCbcCrypt cipher = buildCipher(version);

		String js = cipher.decryptFromBase64(encData);

		JSONObject j = new JSONObject(js);

		TransBoxConfigData data = new TransBoxConfigData();

		data.installId = j.getString("a");
		data.joinedParts = j.getString("b");

		data.keyA = j.getString("c");
		data.keyB = j.getString("d");
		data.keyC = j.getString("e");

		return data;
	}

	/**
	 * False for both null and empty.
	 */
	public final boolean hasJoinedParts() {

		if (joinedParts == null) {
			return false;
		}

		return (joinedParts.length() > 0);
	}

	public final void setJoinedParts(String a, String b, String c) {

		// The parts must not contain ';', or the getters split them at the wrong places; ("x",
		// "y", "z") stores "x;y;z".
		joinedParts = a + separator + b + separator + c;
	}

	public final String getFirstPart() {

		if (joinedParts == null || joinedParts.length() == 0) {
			return null;
		}

		// Limit -1 keeps trailing empty strings, so "x;;" still gives three elements and
		// getThirdPart returns "" instead of throwing.
		String[] split = joinedParts.split(separator, -1);

		return split[0];
	}

	public final String getSecondPart() {

		if (joinedParts == null || joinedParts.length() == 0) {
			return null;
		}

		String[] split = joinedParts.split(separator, -1);

		// A value with fewer than one ';' throws ArrayIndexOutOfBoundsException here.
		return split[1];
	}

	public final String getThirdPart() {

		if (joinedParts == null || joinedParts.length() == 0) {
			return null;
		}

		String[] split = joinedParts.split(separator, -1);

		// A value with fewer than two ';' throws ArrayIndexOutOfBoundsException here.
		return split[2];
	}

	// Key and IV are both taken from the start of the SHA digest of the internal key
	private static final AesCbcCrypt buildCipher(int version) throws Exception {

		String InternalKey = "REPLACE_WITH_INTERNAL_KEY";

		// getBytes without a charset uses the platform default encoding.
		byte[] baseKey = InternalKey.getBytes();
		byte[] derived = ShaCrypt.sha256(baseKey);

		// A 16-byte key selects AES-128; the SHA-256 digest has 32 bytes, so copying the first 16
		// stays in range.
		int keySize = 16;
		int ivSize = 16;

		byte[] keyBytes = new byte[keySize];

		for (int i = 0; i < keyBytes.length; i++) {
			keyBytes[i] = derived[i];
		}

		byte[] ivBytes = new byte[ivSize];

		for (int i = 0; i < ivBytes.length; i++) {
			ivBytes[i] = derived[i];
		}

		AesCbcCrypt cipher = new AesCbcCrypt(keyBytes, ivBytes);

		return cipher;
	}

}
