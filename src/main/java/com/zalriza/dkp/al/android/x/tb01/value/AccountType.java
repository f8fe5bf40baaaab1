package com.zalriza.dkp.al.android.x.tb01.value;

/**
 * Account kind the login reports; its codes match BoxKeyOwnerType's for the same names. Sent as the decimal string of its code.
 */
public enum AccountType {
	B2C_MEMBER(2),
	B2B_MEMBER(3);

	private final int code;

	AccountType(int code) {
		this.code = code;
	}

	public final int getCode() {
		return code;
	}

	public static final AccountType fromCode(int code) {
		for (AccountType v : values()) {
			if (v.code == code) return v;
		}
		throw new IllegalArgumentException("AccountType " + code);
	}
}
