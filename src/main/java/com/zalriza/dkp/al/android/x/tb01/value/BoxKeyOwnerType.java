package com.zalriza.dkp.al.android.x.tb01.value;

/**
 * Whose public key a box key is wrapped for. Sent as the decimal string of its code.
 */
public enum BoxKeyOwnerType {
	NON_MEMBER(1),
	B2C_MEMBER(2),
	B2B_MEMBER(3),
	B2B_SA_ADK(4),
	B2B_DECRYPT_TREE(5);

	private final int code;

	BoxKeyOwnerType(int code) {
		this.code = code;
	}

	public final int getCode() {
		return code;
	}

	public final int getValue() {
		return code;
	}

	public static final BoxKeyOwnerType fromCode(int code) {
		for (BoxKeyOwnerType v : values()) {
			if (v.code == code) return v;
		}
		throw new IllegalArgumentException("BoxKeyOwnerType " + code);
	}

	public static final BoxKeyOwnerType fromValue(int code) {
		return fromCode(code);
	}
}
