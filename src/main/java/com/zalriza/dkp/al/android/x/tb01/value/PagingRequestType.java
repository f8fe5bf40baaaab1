package com.zalriza.dkp.al.android.x.tb01.value;

/**
 * How a list page is chosen. Sent as the decimal string of its code.
 */
public enum PagingRequestType {
	MIN_MAX_SEQ(1);

	private final int code;

	PagingRequestType(int code) {
		this.code = code;
	}

	public final int getCode() {
		return code;
	}

	public static final PagingRequestType fromCode(int code) {
		for (PagingRequestType v : values()) {
			if (v.code == code) return v;
		}
		throw new IllegalArgumentException("PagingRequestType " + code);
	}
}
