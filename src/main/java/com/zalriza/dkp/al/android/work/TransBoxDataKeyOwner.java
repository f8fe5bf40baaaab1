/*
 * Pairs a key id with a numeric version and a java.security PublicKey, built either directly or
 * from a contact or a chat. For a contact the id is the profile's user id and for a chat it is the
 * chat id; in both cases the version is the public key's keyId parsed as a long and the key comes
 * from TransBoxPublicKey.toPublicKey.
 */
package com.zalriza.dkp.al.android.work;

import java.security.PublicKey;

public class TransBoxDataKeyOwner {

	private String keyId;
	private long version;
	private PublicKey publicKey;
	
	public TransBoxDataKeyOwner(String keyId, long version, PublicKey publicKey) {
		this.keyId = keyId;
		this.setVersion(version);
		this.publicKey = publicKey;
	}
	
	public TransBoxDataKeyOwner(SynchronizedTransBoxContact contact) throws Exception {
		
		// Needs a contact whose profile and public key were not omitted; a null one throws
		// NullPointerException.
		String keyId = contact.getProfile().getUserId();
		// Long.valueOf throws NumberFormatException unless keyId is a decimal integer; "42" gives
		// 42L.
		long version = Long.valueOf(contact.getPublicKey().getKeyId());
		PublicKey publicKey = contact.getPublicKey().toPublicKey();
		
		this.keyId = keyId;
		this.setVersion(version);
		this.publicKey = publicKey;
	}

	public TransBoxDataKeyOwner(SynchronizedChatInfo chat) throws Exception {
		
		String keyId = chat.getChatId(); 
		long version = Long.valueOf(chat.getPublicKey().getKeyId());
		PublicKey publicKey = chat.getPublicKey().toPublicKey();
		
		this.keyId = keyId;
		this.setVersion(version);
		this.publicKey = publicKey;
	}
	

	
	public final String getKeyId() {
		return keyId;
	}

	public long getVersion() {
		return version;
	}

	public void setVersion(long version) {
		this.version = version;
	}

	public final PublicKey getPublicKey() {
		return publicKey;
	}
	
}
