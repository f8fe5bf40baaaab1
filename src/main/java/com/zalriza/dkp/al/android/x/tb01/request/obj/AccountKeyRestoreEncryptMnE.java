/*
 * Holds an RSA key pair as it arrives from the server: a key id plus modulus and exponents, each
 * Base64 text of AES-encrypted bytes. The constructor keeps the raw strings, and the decrypt
 * methods turn them into JCA keys only on demand with the AES cipher the caller supplies. Both
 * keys share the same stored modulus and differ only in the exponent used.
 */
package com.zalriza.dkp.al.android.x.tb01.request.obj;

import com.zalriza.dkp.al.android.secure.AesCbcCrypt;
import com.zalriza.dkp.al.android.x.tb01.secure.RsaKeyCreator;
import com.zalriza.dkp.al.android.x.tb01.value.AccountKeyRestoreEncryptType;

import java.security.PrivateKey;
import java.security.PublicKey;

import org.json.JSONObject;
import org.spongycastle.util.encoders.Base64;

public class AccountKeyRestoreEncryptMnE {

	// ================================================================================================================

	private String keyId;
	public final String getKeyId() {
		return this.keyId;
	}

	@SuppressWarnings("unused")
	private AccountKeyRestoreEncryptType type;

	private String modulus;
	private String publicExponent;
	private String privateExponent;

	public AccountKeyRestoreEncryptMnE(JSONObject parameter) throws Exception {
		this.keyId = parameter.getString("a");
		// "b" must be decimal text; anything else makes Integer.parseInt throw from the
		// constructor.
		this.type = AccountKeyRestoreEncryptType.fromCode(Integer.parseInt(parameter.getString("b")));

		this.modulus = parameter.getString("c");
		this.publicExponent = parameter.getString("d");
		this.privateExponent = parameter.getString("e");
	}

	// ================================================================================================================

	public final PublicKey decryptPublicKey(AesCbcCrypt aes) throws Exception {
		// Each part goes through Base64 decoding first and AES decryption second. A wrong cipher
		// or corrupt text throws from the decrypt call rather than yielding a key.
		byte[] modulus = aes.decrypt(Base64.decode(this.modulus));
		byte[] exponent = aes.decrypt(Base64.decode(this.publicExponent));
		return RsaKeyCreator.createPublicKey(modulus, exponent);
	}

	public final PrivateKey decryptPrivateKey(AesCbcCrypt aes) throws Exception {
		// The modulus is decoded and decrypted again here rather than reused, so the two methods
		// can be called in either order or alone.
		byte[] modulus = aes.decrypt(Base64.decode(this.modulus));
		byte[] exponent = aes.decrypt(Base64.decode(this.privateExponent));
		return RsaKeyCreator.createPrivateKey(modulus, exponent);
	}

}
