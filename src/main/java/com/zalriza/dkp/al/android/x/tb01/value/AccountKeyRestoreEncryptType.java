package com.zalriza.dkp.al.android.x.tb01.value;

/**
 * How an escrowed account key is wrapped when the server hands it back. Sent as the decimal string of its code.
 */
public enum AccountKeyRestoreEncryptType {
	AES256(1);

	private final int code;

	AccountKeyRestoreEncryptType(int code) {
		this.code = code;
	}

	public final int getCode() {
		return code;
	}

	public static final AccountKeyRestoreEncryptType fromCode(int code) {
		for (AccountKeyRestoreEncryptType v : values()) {
			if (v.code == code) return v;
		}
		throw new IllegalArgumentException("AccountKeyRestoreEncryptType " + code);
	}
}
