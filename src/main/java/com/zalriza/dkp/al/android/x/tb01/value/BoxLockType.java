package com.zalriza.dkp.al.android.x.tb01.value;

/**
 * Lock setting of a new box. Sent as the decimal string of its code.
 */
public enum BoxLockType {
	LOCK(1);

	private final int code;

	BoxLockType(int code) {
		this.code = code;
	}

	public final int getCode() {
		return code;
	}

	public static final BoxLockType fromCode(int code) {
		for (BoxLockType v : values()) {
			if (v.code == code) return v;
		}
		throw new IllegalArgumentException("BoxLockType " + code);
	}
}
