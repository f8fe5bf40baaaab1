/*
 * Holds an RSA key pair as sent by the server: a key id plus public and private PEM text, each
 * AES-encrypted and Base64-encoded. The keys stay encrypted until a decrypt method is called with
 * the caller's AES cipher. That method reverses the Base64 and AES layers, reads the bytes as
 * UTF-8 PEM text and hands it to Pki for parsing.
 */
package com.zalriza.dkp.al.android.x.tb01.request.obj;

import com.zalriza.dkp.al.android.secure.AesCbcCrypt;
import com.zalriza.dkp.al.android.secure.Pki;
import com.zalriza.dkp.al.android.x.tb01.value.AccountKeyRestoreEncryptType;

import java.security.PrivateKey;
import java.security.PublicKey;

import org.json.JSONObject;
import org.spongycastle.util.encoders.Base64;

public class AccountKeyRestoreEncryptPem {

	// ================================================================================================================

	private String keyId; // a = key_id
	public final String getKeyId() {
		return this.keyId;
	}

	@SuppressWarnings("unused")
	private AccountKeyRestoreEncryptType type; // b = encrypt type

	private String publicPem; // c = public_key, RSA 공개키, encrypted and Base64 encoded PEM
	private String privatePem; // d = private_key, RSA 개인키, encrypted and Base64 encoded PEM

	public AccountKeyRestoreEncryptPem(JSONObject parameter) throws Exception {
		this.keyId = parameter.getString("a");
		// The encrypt type code must be decimal text; a non-numeric "b" makes the constructor
		// throw.
		this.type = AccountKeyRestoreEncryptType.fromCode(Integer.parseInt(parameter.getString("b")));

		this.publicPem = parameter.getString("c");
		this.privatePem = parameter.getString("d");
	}

	// ================================================================================================================

	public final PublicKey decryptPublicKey(AesCbcCrypt aes) throws Exception {
		// Base64 comes off before decryption, and decryption must yield UTF-8 PEM text for
		// Pki.parsePublicKey to accept it.
		byte[] bPublickey = aes.decrypt(Base64.decode(this.publicPem));
		String publickey = new String(bPublickey, "utf-8");
		return Pki.parsePublicKey(publickey);
	}

	public final PrivateKey decryptPrivateKey(AesCbcCrypt aes) throws Exception {
		// The private key follows the same steps independently, so either key can be restored
		// without the other.
		byte[] bPrivatekey = aes.decrypt(Base64.decode(this.privatePem));
		String privatekey = new String(bPrivatekey, "utf-8");
		return Pki.parsePrivateKey(privatekey);
	}

}
