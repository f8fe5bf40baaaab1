/*
 * Derives a 16-byte AES key and a 16-byte IV from a text key and encrypts or decrypts strings with
 * AES-CBC as Base64. The key text's UTF-8 bytes fill the key first and then the IV, zero-padded
 * when short and cut off after 32 bytes.
 */
package com.zalriza.dkp.al.android.work;

import com.zalriza.dkp.al.android.secure.AesCbcCrypt;

public class TransBoxKeyManagementAes128 {

	private byte[] keyBytes = new byte[16];
	private byte[] ivBytes = new byte[16];

	public TransBoxKeyManagementAes128(String key) {

		byte[] keyMatBytes = null;
		
		try {
			// UTF-8 support is required of every Java platform, so the default-charset fallback
			// below is not expected to run.
			keyMatBytes = key.getBytes("UTF-8");	
		}
		catch (Exception e) {
			keyMatBytes = key.getBytes();
		}
				
		for (int i = 0; i < keyBytes.length; i++) {
			keyBytes[i] = (byte) 0;
		}

		for (int i = 0; i < ivBytes.length; i++) {
			ivBytes[i] = (byte) 0;
		}

		// A 20-byte key text fills all 16 key bytes from bytes 0 to 15; shorter text leaves the
		// rest zero.
		for (int i = 0; i < keyBytes.length; i++) {	
			if (i >= keyMatBytes.length) {
				break;
			}
			keyBytes[i] = keyMatBytes[i];
		}
		
		for (int i = 0; i < ivBytes.length; i++) {
			// The same 20-byte text fills IV bytes 0 to 3 from bytes 16 to 19 and stops, leaving
			// 12 zero bytes.
			if ((keyBytes.length + i) >= keyMatBytes.length) {
				break;
			}
			ivBytes[i] = keyMatBytes[keyBytes.length + i];
		}
	}

	public String encrypt(String clearInput) throws Exception {

		// Null or empty input gives "" without encrypting; decrypt has no such check and passes ""
		// on to the cipher.
		if (clearInput == null) {
			return "";
		}

		if (clearInput.length() == 0) {
			return "";
		}

		AesCbcCrypt cipher = new AesCbcCrypt(keyBytes, ivBytes);
		String result = cipher.encryptToBase64(clearInput);

		return result;
	}

	public final String decrypt(String cipherInput) throws Exception {

		AesCbcCrypt cipher = new AesCbcCrypt(keyBytes, ivBytes);
		String result = cipher.decryptFromBase64(cipherInput);

		return result;
	}

}
