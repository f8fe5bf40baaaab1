package com.zalriza.dkp.al.android.secure;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.spongycastle.util.encoders.Base64;

/**
 * AES/CBC/PKCS5Padding with a fixed key and IV; the key length (16 or 32 bytes) picks AES-128 or AES-256.
 */
public class AesCbcCrypt {

	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

	private byte[] key;
	private byte[] iv;

	public AesCbcCrypt(byte[] key, byte[] iv) {
		this.key = key;
		this.iv = iv;
	}

	public final byte[] getKey() {
		return key;
	}

	public final byte[] getIv() {
		return iv;
	}

	private Cipher cipher(int mode) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
		return cipher;
	}

	public final byte[] encrypt(byte[] plain) throws Exception {
		return cipher(Cipher.ENCRYPT_MODE).doFinal(plain);
	}

	public final byte[] decrypt(byte[] encrypted) throws Exception {
		return cipher(Cipher.DECRYPT_MODE).doFinal(encrypted);
	}

	public final String encryptToBase64(String text) throws Exception {
		return Base64.toBase64String(encrypt(text.getBytes("UTF-8")));
	}

	public final String decryptFromBase64(String base64) throws Exception {
		return new String(decrypt(Base64.decode(base64)), "UTF-8");
	}

	public final void encryptFile(String srcPath, String dstPath) throws Exception {
		copy(srcPath, dstPath, Cipher.ENCRYPT_MODE);
	}

	public final void decryptFile(String srcPath, String dstPath) throws Exception {
		copy(srcPath, dstPath, Cipher.DECRYPT_MODE);
	}

	private void copy(String srcPath, String dstPath, int mode) throws Exception {
		InputStream in = new FileInputStream(srcPath);
		try {
			OutputStream out = new CipherOutputStream(new FileOutputStream(dstPath), cipher(mode));
			try {
				byte[] buffer = new byte[8192];
				int read;
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}
}
