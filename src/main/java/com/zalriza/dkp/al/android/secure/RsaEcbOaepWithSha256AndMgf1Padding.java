package com.zalriza.dkp.al.android.secure;

import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;

import javax.crypto.Cipher;

import org.spongycastle.jce.provider.BouncyCastleProvider;

/**
 * RSA/ECB/OAEPWithSHA-256AndMGF1Padding (SpongyCastle, so a private key may also encrypt, as a signature).
 */
public class RsaEcbOaepWithSha256AndMgf1Padding {

	private static final String TRANSFORMATION = "RSA/ECB/OAEPWithSHA-256AndMGF1Padding";
	private static final BouncyCastleProvider PROVIDER = new BouncyCastleProvider();

	private static byte[] run(int mode, byte[] data, Key key) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION, PROVIDER);
		cipher.init(mode, key);
		return cipher.doFinal(data);
	}

	public static final byte[] encrypt(byte[] data, PublicKey publicKey) throws Exception {
		return run(Cipher.ENCRYPT_MODE, data, publicKey);
	}

	public static final byte[] encrypt(byte[] data, PrivateKey privateKey) throws Exception {
		return run(Cipher.ENCRYPT_MODE, data, privateKey);
	}

	public static final byte[] encryptWithPrivateKey(byte[] data, PrivateKey privateKey) throws Exception {
		return run(Cipher.ENCRYPT_MODE, data, privateKey);
	}

	public static final byte[] decrypt(byte[] data, PrivateKey privateKey) throws Exception {
		return run(Cipher.DECRYPT_MODE, data, privateKey);
	}
}
