package com.zalriza.dkp.al.android.x.tb01.value;

/**
 * Kind of one box content item. Sent as the decimal string of its code.
 */
public enum BoxContentsType {
	MESSAGE(1),
	IMAGE(2),
	VIDEO(3),
	AUDIO(4),
	PDF(5),
	TEXT_FILE(6),
	FILE(7),
	MS_WORD(8),
	MS_EXCEL(9),
	MS_POWERPOINT(10),
	HC_HWP(11),
	CAD(12),
	PDF_FROM_MS_WORD(13),
	PDF_FROM_MS_EXCEL(14),
	PDF_FROM_MS_POWERPOINT(15),
	PDF_FROM_HC_HWP(16),
	PDF_FROM_CAD(17);

	private final int code;

	BoxContentsType(int code) {
		this.code = code;
	}

	public final int getCode() {
		return code;
	}

	public static final BoxContentsType fromCode(int code) {
		for (BoxContentsType v : values()) {
			if (v.code == code) return v;
		}
		throw new IllegalArgumentException("BoxContentsType " + code);
	}
}
