package com.zalriza.dkp.al.android.x.tb01.value;

/**
 * Kind of id an account signs up with. Sent as the decimal string of its code.
 */
public enum AccountIdType {
	EMAIL_ADDRESS(1);

	private final int code;

	AccountIdType(int code) {
		this.code = code;
	}

	public final int getCode() {
		return code;
	}

	public static final AccountIdType fromCode(int code) {
		for (AccountIdType v : values()) {
			if (v.code == code) return v;
		}
		throw new IllegalArgumentException("AccountIdType " + code);
	}
}
