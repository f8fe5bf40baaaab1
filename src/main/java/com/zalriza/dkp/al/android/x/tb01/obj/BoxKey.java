package com.zalriza.dkp.al.android.x.tb01.obj;

import com.zalriza.dkp.al.android.secure.AesCbcCrypt;
import com.zalriza.dkp.al.android.secure.RsaEcbOaepWithSha256AndMgf1Padding;
import com.zalriza.dkp.al.android.x.tb01.value.EncryptType;

import java.security.PrivateKey;

import org.spongycastle.util.encoders.Base64;

/**
 * Raw symmetric key material for a box, recovered by RSA-OAEP decryption of the server-provided
 * value.
 */
public class BoxKey {
	private byte[] key;	

	public final byte[] getKey() {
		return key;
	}

	/**
	 * Decrypts the Base64 encoded box key with the private key.
	 * 
	 * @param type encrypt type
	 * @param s Base64 encoded encrypted key
	 * @param privateKey key used to decrypt
	 * @throws BoxKeyDecryptFailException
	 */
	public BoxKey(EncryptType type, String s, PrivateKey privateKey) throws BoxKeyDecryptFailException {
		// A malformed Base64 string fails here, outside the try, so it does not become
		// BoxKeyDecryptFailException.
		byte[] bytes = Base64.decode(s);
		try {
			this.key = RsaEcbOaepWithSha256AndMgf1Padding.decrypt(bytes, privateKey);
		} catch (Exception e) {
			e.printStackTrace();
			// Any decryption failure is reported as this one checked exception; the cause is only
			// printed.
			throw new BoxKeyDecryptFailException();
		}
	}

	/** crate AesCbcCrypt with aes256, key for first 32 bytes , iv for next 16 bytes. */
	public final AesCbcCrypt createAes256Crypt() {
		// Needs at least 48 key bytes: 0 to 31 form the key and 32 to 47 the IV; a shorter key
		// throws ArrayIndexOutOfBoundsException.
		byte[] keyBytes = new byte[32];
		byte[] iv = new byte[16];
		
		for(int i=0;i<keyBytes.length;i++) {
			keyBytes[i] = this.key[i];
		}
		
		for(int i=0;i<iv.length;i++) {
			iv[i] = this.key[i+keyBytes.length];
		}

		return new AesCbcCrypt(keyBytes, iv);
	}

	/** crate AesCbcCrypt with aes128, key for first 16 bytes , iv for next 16 bytes. */
	public final AesCbcCrypt createAes128Crypt() {
		// Needs at least 32 key bytes: 0 to 15 form the key and 16 to 31 the IV.
		byte[] keyBytes = new byte[16];
		byte[] iv = new byte[16];
		
		for(int i=0;i<keyBytes.length;i++) {
			keyBytes[i] = this.key[i];
		}
		
		for(int i=0;i<iv.length;i++) {
			iv[i] = this.key[i+keyBytes.length];
		}

		return new AesCbcCrypt(keyBytes, iv);
	}
}
