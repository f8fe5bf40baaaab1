package com.zalriza.dkp.al.android.work;

import java.security.PrivateKey;
import java.security.PublicKey;

/**
 * This device's registered key pair and the id the server gave its public key.
 */
public class TransBoxPki {

	private String pkiId;
	private PublicKey publicKey;
	private PrivateKey privateKey;

	public TransBoxPki(String pkiId, PublicKey publicKey, PrivateKey privateKey) {
		this.pkiId = pkiId;
		this.publicKey = publicKey;
		this.privateKey = privateKey;
	}

	public final String getPkiId() {
		return pkiId;
	}

	public final PublicKey getPublicKey() {
		return publicKey;
	}

	public final PrivateKey getPrivateKey() {
		return privateKey;
	}

	// the box lists name the owner's key by this same id
	public final String getKeyId() {
		return pkiId;
	}

	public final String getKeyHash() {
		return pkiId;
	}

	public final String getUserKey() {
		return pkiId;
	}
}
