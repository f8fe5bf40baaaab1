package com.zalriza.dkp.al.android.x.tb01.value;

/**
 * Cipher of a wrapped key or a content item. Sent as the decimal string of its code.
 */
public enum EncryptType {
	RSA2048(1),
	AES128(2),
	AES256(3);

	private final int code;

	EncryptType(int code) {
		this.code = code;
	}

	public final int getCode() {
		return code;
	}

	public final int getValue() {
		return code;
	}

	public static final EncryptType fromCode(int code) {
		for (EncryptType v : values()) {
			if (v.code == code) return v;
		}
		throw new IllegalArgumentException("EncryptType " + code);
	}

	public static final EncryptType fromValue(int code) {
		return fromCode(code);
	}
}
