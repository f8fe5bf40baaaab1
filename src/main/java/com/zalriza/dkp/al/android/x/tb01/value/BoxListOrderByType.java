package com.zalriza.dkp.al.android.x.tb01.value;

/**
 * Order of the box list. Sent as the decimal string of its code.
 */
public enum BoxListOrderByType {
	RGDT_DESC(1);

	private final int code;

	BoxListOrderByType(int code) {
		this.code = code;
	}

	public final int getCode() {
		return code;
	}

	public static final BoxListOrderByType fromCode(int code) {
		for (BoxListOrderByType v : values()) {
			if (v.code == code) return v;
		}
		throw new IllegalArgumentException("BoxListOrderByType " + code);
	}
}
