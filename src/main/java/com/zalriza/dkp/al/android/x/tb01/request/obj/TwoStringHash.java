package com.zalriza.dkp.al.android.x.tb01.request.obj;

import com.zalriza.dkp.al.android.secure.ShaCrypt;
import com.zalriza.dkp.al.android.x.tb01.util.ByteUtil;

import java.security.NoSuchAlgorithmException;

/**
 * Result = SHA-256(SHA-256(str1) || SHA-256(str2)), always 32 bytes. Swapping the arguments
 * changes the result.
 */
public class TwoStringHash {

	protected byte[] hash;
	
	public final byte[] getHash() { return hash; }
	
	// 1. 소스 스트링을 바이트로 변환
	// 2. 두개 스트링 각각 hash
	// 3. 결과 hash 두개를 합쳐서 다시 hash, 이것으로 최종 결과 나온다
	public TwoStringHash(final String str1, final String str2)
	throws NoSuchAlgorithmException
	{
		try {
			final byte[] one = ShaCrypt.sha256( str1.getBytes("utf-8") );
			final byte[] two = ShaCrypt.sha256( str2.getBytes("utf-8") );
			
			// Each inner digest is 32 bytes, so the concatenated input is 64 bytes.
			this.hash = ShaCrypt.sha256( ByteUtil.concat(one, two) );
		}
		catch (Exception e) { throw (NoSuchAlgorithmException)e; }
	}
	
}
