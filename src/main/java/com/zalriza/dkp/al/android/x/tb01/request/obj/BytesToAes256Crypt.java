package com.zalriza.dkp.al.android.x.tb01.request.obj;

import com.zalriza.dkp.al.android.secure.AesCbcCrypt;

public class BytesToAes256Crypt {

	private AesCbcCrypt crypt;

	public final AesCbcCrypt getCrypt() {
		return this.crypt;
	}

	public BytesToAes256Crypt(byte[] bs) {
		byte[] key = new byte[32];
		byte[] iv = new byte[16];
		// IV repeats the input bytes in order, key repeats them in reverse order
		int i = 0;
		for (; i < iv.length; i++) {
			iv[i] = bs[i % bs.length];
		}
		for (i = 0; i < key.length; i++) {
			key[i] = bs[bs.length - (i % bs.length) - 1];
		}
		this.crypt = new AesCbcCrypt(key, iv);
	}

}
