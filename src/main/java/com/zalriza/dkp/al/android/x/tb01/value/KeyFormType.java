package com.zalriza.dkp.al.android.x.tb01.value;

/**
 * Form a public key travels in. Sent as the decimal string of its code.
 */
public enum KeyFormType {
	MODULUS_N_EXPONENT(1),
	PEM(2);

	private final int code;

	KeyFormType(int code) {
		this.code = code;
	}

	public final int getCode() {
		return code;
	}

	public static final KeyFormType fromCode(int code) {
		for (KeyFormType v : values()) {
			if (v.code == code) return v;
		}
		throw new IllegalArgumentException("KeyFormType " + code);
	}
}
