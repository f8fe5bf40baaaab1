package com.zalriza.dkp.al.android.secure;

import java.security.MessageDigest;

import org.spongycastle.util.encoders.Base64;
import org.spongycastle.util.encoders.Hex;

/**
 * SHA-256 digests as bytes, lower-case hex or Base64.
 */
public class ShaCrypt {

	public ShaCrypt() {
	}

	public static final byte[] sha256(byte[] data) throws Exception {
		return MessageDigest.getInstance("SHA-256").digest(data);
	}

	public static final String sha256Hex(String text) throws Exception {
		return Hex.toHexString(sha256(text.getBytes("UTF-8")));
	}

	public static final String sha256Base64(byte[] data) throws Exception {
		return Base64.toBase64String(sha256(data));
	}

	public static final String hash(byte[] data) throws Exception {
		return sha256Base64(data);
	}

	public static final String hashToString(byte[] data) throws Exception {
		return sha256Base64(data);
	}

	public static final String hashHex(byte[] data) throws Exception {
		return Hex.toHexString(sha256(data));
	}
}
