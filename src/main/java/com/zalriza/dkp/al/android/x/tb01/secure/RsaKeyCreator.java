/*
 * Turns raw modulus and exponent bytes into RSA public or private key objects through a KeyFactory
 * from the "SC" provider. Both methods follow the same steps: build a key spec, then generate the
 * key.
 */
package com.zalriza.dkp.al.android.x.tb01.secure;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

//------------------------------------------------------------------------------------------------------
// modulus 와 exponent 바이트로 RSA 키 생성
//------------------------------------------------------------------------------------------------------
public class RsaKeyCreator {

	public static final RSAPublicKey createPublicKey(byte[] modulus, byte[] exponent)
	throws Exception
	{
		// SC(Spongy Castle) 프로바이더 사용
		KeyFactory kf = KeyFactory.getInstance("RSA", "SC");
		
		// BigInteger reads the bytes as big-endian two's complement. So {0x01, 0x00, 0x01} gives
		// 65537, and a first byte of 0x80 or more gives a negative number unless a zero byte comes
		// first.
		RSAPublicKeySpec ks = new RSAPublicKeySpec(new BigInteger(modulus), new BigInteger(exponent));
		
		RSAPublicKey publicKey = (RSAPublicKey) kf.generatePublic(ks);
		
		return publicKey;
	}
	
	public static final RSAPrivateKey createPrivateKey(byte[] modulus, byte[] exponent)
	throws Exception
	{
		// SC(Spongy Castle) 프로바이더 사용
		KeyFactory kf = KeyFactory.getInstance("RSA", "SC");
		
		RSAPrivateKeySpec ks = new RSAPrivateKeySpec(new BigInteger(modulus), new BigInteger(exponent));
		
		RSAPrivateKey privateKey = (RSAPrivateKey) kf.generatePrivate(ks);
		
		return privateKey;
	}

}
