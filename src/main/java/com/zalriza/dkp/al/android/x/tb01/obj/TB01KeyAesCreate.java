/*
 * Builds an AesCbcCrypt from two strings by hashing both concatenation orders with TwoStringHash
 * and passing the hash to BytesToAes256Crypt, whose crypt is kept.
 */
package com.zalriza.dkp.al.android.x.tb01.obj;

import com.zalriza.dkp.al.android.secure.AesCbcCrypt;
import com.zalriza.dkp.al.android.x.tb01.request.obj.BytesToAes256Crypt;
import com.zalriza.dkp.al.android.x.tb01.request.obj.TwoStringHash;

import java.security.NoSuchAlgorithmException;

public class TB01KeyAesCreate {

	private AesCbcCrypt crypt;
	public final AesCbcCrypt getCrypt() {
		return crypt;
	}

	public TB01KeyAesCreate(String target, String secondary) throws NoSuchAlgorithmException {
		// Example: target "u" and secondary "s" give the inputs "us" and "su". Swapping the two
		// arguments swaps those inputs.
		TwoStringHash keyIvHash = new TwoStringHash(target+secondary, secondary+target);
		BytesToAes256Crypt bytesToAes256Crypt = new BytesToAes256Crypt(keyIvHash.getHash());
		crypt = bytesToAes256Crypt.getCrypt();
	}
}
