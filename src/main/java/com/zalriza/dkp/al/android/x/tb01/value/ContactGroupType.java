package com.zalriza.dkp.al.android.x.tb01.value;

/**
 * Kind of contact group. Sent as the decimal string of its code.
 */
public enum ContactGroupType {
	ALL(0), COMPANY(1), DEPARTMENT(2);

	private final int code;

	ContactGroupType(int code) {
		this.code = code;
	}

	public final int getCode() {
		return code;
	}

	public final int getValue() {
		return code;
	}

	public static final ContactGroupType fromCode(int code) {
		for (ContactGroupType v : values()) {
			if (v.code == code) return v;
		}
		throw new IllegalArgumentException("ContactGroupType " + code);
	}

	public static final ContactGroupType fromValue(int code) {
		return fromCode(code);
	}
}
