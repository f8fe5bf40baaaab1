package com.zalriza.dkp.al.android.x.tb01.value;

/**
 * Operating system of the client. Sent as the decimal string of its code.
 */
public enum OsType {
	ANDROID(1);

	private final int code;

	OsType(int code) {
		this.code = code;
	}

	public final int getCode() {
		return code;
	}

	public static final OsType fromCode(int code) {
		for (OsType v : values()) {
			if (v.code == code) return v;
		}
		throw new IllegalArgumentException("OsType " + code);
	}
}
