package com.zalriza.dkp.al.android.x.tb01.value;

/**
 * What an e-mail or SMS code is sent for. Sent as the decimal string of its code.
 */
public enum AuthUseType {
	SIGNUP(1),
	COMMON_KEY_RESTORE(2);

	private final int code;

	AuthUseType(int code) {
		this.code = code;
	}

	public final int getCode() {
		return code;
	}

	public static final AuthUseType fromCode(int code) {
		for (AuthUseType v : values()) {
			if (v.code == code) return v;
		}
		throw new IllegalArgumentException("AuthUseType " + code);
	}
}
