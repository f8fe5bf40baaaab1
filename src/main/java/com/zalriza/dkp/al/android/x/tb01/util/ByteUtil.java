package com.zalriza.dkp.al.android.x.tb01.util;

/**
 * Byte array helpers.
 */
public class ByteUtil {

	/** Returns a followed by b. */
	public static final byte[] concat(byte[] a, byte[] b) {
		byte[] out = new byte[a.length + b.length];
		System.arraycopy(a, 0, out, 0, a.length);
		System.arraycopy(b, 0, out, a.length, b.length);
		return out;
	}
}
