/*
 * Builds random text from the shared SecureRandom by writing 130-bit random numbers in base 32,
 * joining them and cutting the result to the requested length.
 */
package com.zalriza.dkp.al.android.util.secure;

import java.math.BigInteger;

public final class SecureRandomString {

	public final String randomToken()
	{
		return new BigInteger(130, TransBoxSecureRandom.getRandom()).toString(32);		
	}
	
	public final String randomString(int length)
	{
		int tokenLength = 26;
		int n = (length - 1) / tokenLength + 1;
		
		StringBuilder sb = new StringBuilder();
		// A token has at most 26 digits and fewer when its leading bits are zero, so the loop
		// keeps appending past n until length is reached; length 30 gives n = 29/26+1 = 2 tokens,
		// and length 0 gives one token cut to "".
		for (int i=0;i<n || sb.length() < length;i++)
		{
			sb.append(randomToken());
		}		
		return sb.substring(0, length);
	}
	
}
