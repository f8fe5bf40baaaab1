package com.zalriza.dkp.al.android.x.tb01.value;

/**
 * Cipher of one box content item; codes match EncryptType's. Sent as the decimal string of its code.
 */
public enum BoxContentsEncryptType {
	AES256(3);

	private final int code;

	BoxContentsEncryptType(int code) {
		this.code = code;
	}

	public final int getCode() {
		return code;
	}

	public static final BoxContentsEncryptType fromCode(int code) {
		for (BoxContentsEncryptType v : values()) {
			if (v.code == code) return v;
		}
		throw new IllegalArgumentException("BoxContentsEncryptType " + code);
	}
}
