/*
 * Holds an account name together with one public key and one private key. The constructor sets all
 * three fields and only getters read them, so the values never change after construction.
 */
package com.zalriza.dkp.al.android.x.tb01.obj;

import java.security.PrivateKey;
import java.security.PublicKey;

public class AccountKey {

	private String accountName;
	private PublicKey publicKey;
	private PrivateKey privateKey;
	
	public final String getAccountName() {
		return accountName;
	}

	public final PublicKey getPublicKey() {
		return publicKey;
	}

	public final PrivateKey getPrivateKey() {
		return privateKey;
	}

	public AccountKey(String accountName, PublicKey publicKey, PrivateKey privateKey) {
		this.accountName = accountName;
		this.publicKey = publicKey;
		this.privateKey = privateKey;
	}
}
