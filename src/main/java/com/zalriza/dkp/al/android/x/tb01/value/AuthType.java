package com.zalriza.dkp.al.android.x.tb01.value;

/**
 * How a login on a new device proves itself before the key is restored. Sent as the decimal string of its code.
 */
public enum AuthType {
	EMAIL(1),
	SMS(2),
	SIGNIN(3);

	private final int code;

	AuthType(int code) {
		this.code = code;
	}

	public final int getCode() {
		return code;
	}

	public static final AuthType fromCode(int code) {
		for (AuthType v : values()) {
			if (v.code == code) return v;
		}
		throw new IllegalArgumentException("AuthType " + code);
	}
}
