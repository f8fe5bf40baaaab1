package com.zalriza.dkp.al.android.x.tb01.value;

/**
 * Kind of notification; an unknown code reads as NONE. Sent as the decimal string of its code.
 */
public enum NotificationType {
	NONE(0),
	SIGNUP(1),
	PROGRAM_UPDATE(2),
	KEY_REQUEST_SEND(3),
	KEY_REQUEST_RECEIVE(4),
	KEY_REQUEST_ACCEPT_SEND(5),
	KEY_REQUEST_ACCEPT_RECEIVE(6),
	BOX_CONTENTS_CAPTURE(7),
	ADMIN_SEND(8);

	private final int code;

	NotificationType(int code) {
		this.code = code;
	}

	public final int getCode() {
		return code;
	}

	public static final NotificationType fromCode(int code) {
		for (NotificationType v : values()) {
			if (v.code == code) return v;
		}
		return NONE;
	}
}
