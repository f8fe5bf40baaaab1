/*
 * Keeps one process-wide SecureRandom and returns that same instance on each getRandom call.
 */
package com.zalriza.dkp.al.android.util.secure;

import java.security.SecureRandom;

public class TransBoxSecureRandom {

	private static final SecureRandom random = new SecureRandom();

	public static final SecureRandom getRandom() {
		return random;	
	}	
	
}
