package com.zalriza.dkp.al.android.x.tb01.value;

/**
 * State of a request for a box key. Sent as the decimal string of its code.
 */
public enum KeyRequestStatus {
	ING(1),
	ACCEPT(2),
	REJECT(3),
	PERMISSION_DELETE(4);

	private final int code;

	KeyRequestStatus(int code) {
		this.code = code;
	}

	public final int getCode() {
		return code;
	}

	public static final KeyRequestStatus fromCode(int code) {
		for (KeyRequestStatus v : values()) {
			if (v.code == code) return v;
		}
		throw new IllegalArgumentException("KeyRequestStatus " + code);
	}
}
