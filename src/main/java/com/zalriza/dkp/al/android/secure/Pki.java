package com.zalriza.dkp.al.android.secure;

import java.io.IOException;
import java.io.StringReader;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;

import org.spongycastle.asn1.pkcs.PrivateKeyInfo;
import org.spongycastle.asn1.x509.SubjectPublicKeyInfo;
import org.spongycastle.jce.provider.BouncyCastleProvider;
import org.spongycastle.openssl.PEMKeyPair;
import org.spongycastle.openssl.PEMParser;
import org.spongycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.spongycastle.openssl.jcajce.JceOpenSSLPKCS8DecryptorProviderBuilder;
import org.spongycastle.operator.InputDecryptorProvider;
import org.spongycastle.operator.OperatorCreationException;
import org.spongycastle.pkcs.PKCS8EncryptedPrivateKeyInfo;
import org.spongycastle.pkcs.PKCSException;

/**
 * Reads the PEM keys RsaKeyCreater and BcUtil write: a public key, a plain or a password-encrypted PKCS#8 private key.
 */
public class Pki {

	static {
		if (Security.getProvider("SC") == null) {
			Security.addProvider(new BouncyCastleProvider());
		}
	}

	private static Object read(String pem) throws IOException {
		PEMParser parser = new PEMParser(new StringReader(pem));
		try {
			Object object = parser.readObject();
			if (object == null) {
				throw new IOException("no PEM object");
			}
			return object;
		} finally {
			parser.close();
		}
	}

	private static JcaPEMKeyConverter converter() {
		return new JcaPEMKeyConverter().setProvider("SC");
	}

	public static final PublicKey parsePublicKey(String pem) throws IOException {
		Object object = read(pem);
		if (object instanceof PEMKeyPair) {
			object = ((PEMKeyPair) object).getPublicKeyInfo();
		}
		return converter().getPublicKey((SubjectPublicKeyInfo) object);
	}

	public static final PrivateKey parsePrivateKey(String pem) throws IOException {
		Object object = read(pem);
		if (object instanceof PEMKeyPair) {
			return converter().getKeyPair((PEMKeyPair) object).getPrivate();
		}
		return converter().getPrivateKey((PrivateKeyInfo) object);
	}

	public static final PrivateKey parseEncryptedPrivateKey(String pem, String password) throws IOException, OperatorCreationException, PKCSException {
		PKCS8EncryptedPrivateKeyInfo info = (PKCS8EncryptedPrivateKeyInfo) read(pem);
		InputDecryptorProvider decryptor = new JceOpenSSLPKCS8DecryptorProviderBuilder().setProvider("SC").build(password.toCharArray());
		return converter().getPrivateKey(info.decryptPrivateKeyInfo(decryptor));
	}
}
