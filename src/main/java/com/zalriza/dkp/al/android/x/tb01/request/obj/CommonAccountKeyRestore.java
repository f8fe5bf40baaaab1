/*
 * Restores an account's key id and RSA key pair from a JSON object whose layout the given
 * KeyFormType names. It hands the object to AccountKeyRestoreEncryptMnE or
 * AccountKeyRestoreEncryptPem and asks that reader to decrypt both keys with the supplied AES
 * cipher. All decryption happens in the constructor, so a wrong cipher or malformed object throws
 * there.
 */
package com.zalriza.dkp.al.android.x.tb01.request.obj;

import com.zalriza.dkp.al.android.secure.AesCbcCrypt;
import com.zalriza.dkp.al.android.x.tb01.value.KeyFormType;

import java.security.PrivateKey;
import java.security.PublicKey;

import org.json.JSONObject;

public class CommonAccountKeyRestore {

	// ================================================================================================================

	private String keyId;
	public final String getKeyId() {
		return this.keyId;
	}

	private PublicKey publicKey;
	public final PublicKey getPublicKey() {
		return this.publicKey;
	}

	private PrivateKey privateKey;
	public final PrivateKey getPrivateKey() {
		return this.privateKey;
	}

	/**
	 * keyType must not be null, since a Java switch on a null enum throws a NullPointerException.
	 */
	public CommonAccountKeyRestore(KeyFormType keyType, JSONObject decryptedObject, AesCbcCrypt aes) throws Exception {
		switch (keyType) {
			case MODULUS_N_EXPONENT:
				AccountKeyRestoreEncryptMnE encryptMnE = new AccountKeyRestoreEncryptMnE(decryptedObject);
				this.keyId = encryptMnE.getKeyId();
				// The public key is decrypted before the private key, so a failure in either
				// leaves no instance.
				this.publicKey = encryptMnE.decryptPublicKey(aes);
				this.privateKey = encryptMnE.decryptPrivateKey(aes);
				break;
			case PEM:
				AccountKeyRestoreEncryptPem encryptPem = new AccountKeyRestoreEncryptPem(decryptedObject);
				this.keyId = encryptPem.getKeyId();
				this.publicKey = encryptPem.decryptPublicKey(aes);
				this.privateKey = encryptPem.decryptPrivateKey(aes);
				break;
			// Other forms leave keyId and both keys null without an error.
			default:
				break;
		}
	}

}
