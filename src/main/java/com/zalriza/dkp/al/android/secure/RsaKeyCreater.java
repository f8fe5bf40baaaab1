package com.zalriza.dkp.al.android.secure;

import com.zalriza.dkp.al.android.util.BcUtil;
import com.zalriza.dkp.al.android.util.secure.TransBoxSecureRandom;

import java.io.IOException;
import java.io.StringWriter;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;

import org.spongycastle.openssl.jcajce.JcaPEMWriter;

/**
 * Makes a 2048-bit RSA key pair and gives its public key as PEM and its private key as PEM encrypted with a password.
 */
public class RsaKeyCreater {

	private PublicKey publicKey;
	private PrivateKey privateKey;
	private String publicKeyPem;
	private String encryptedPrivateKeyPem;

	public RsaKeyCreater() {
	}

	public final void generate(String password) throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048, TransBoxSecureRandom.getRandom());
		KeyPair keyPair = generator.generateKeyPair();
		publicKey = keyPair.getPublic();
		privateKey = keyPair.getPrivate();
		publicKeyPem = publicKeyToPem(publicKey);
		encryptedPrivateKeyPem = BcUtil.toEncryptedPem(privateKey, password.toCharArray());
	}

	public static final String publicKeyToPem(PublicKey publicKey) throws IOException {
		StringWriter out = new StringWriter();
		JcaPEMWriter writer = new JcaPEMWriter(out);
		try {
			writer.writeObject(publicKey);
		} finally {
			writer.close();
		}
		return out.toString();
	}

	public final PublicKey getPublicKey() {
		return publicKey;
	}

	public final PrivateKey getPrivateKey() {
		return privateKey;
	}

	public final String getPublicKeyPem() {
		return publicKeyPem;
	}

	public final String getEncryptedPrivateKeyPem() {
		return encryptedPrivateKeyPem;
	}
}
