/*
 * Serialises a private key as PEM text, either plain or password-encrypted. Encryption uses the
 * PKCS#8 format or the older OpenSSL PEM format. Loading the class registers the SpongyCastle
 * provider, which the "SC" provider name in writePem depends on. toEncryptedPem is a shortcut for
 * PKCS#8 with AES-128-CBC.
 */
package com.zalriza.dkp.al.android.util;

import java.io.IOException;
import java.io.StringWriter;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Security;

import org.spongycastle.asn1.ASN1ObjectIdentifier;
import org.spongycastle.jce.provider.BouncyCastleProvider;
import org.spongycastle.openssl.PEMEncryptor;
import org.spongycastle.openssl.jcajce.JcaMiscPEMGenerator;
import org.spongycastle.openssl.jcajce.JcaPKCS8Generator;
import org.spongycastle.openssl.jcajce.JceOpenSSLPKCS8EncryptorBuilder;
import org.spongycastle.openssl.jcajce.JcePEMEncryptorBuilder;
import org.spongycastle.operator.OperatorCreationException;
import org.spongycastle.operator.OutputEncryptor;
import org.spongycastle.util.io.pem.PemObjectGenerator;
import org.spongycastle.util.io.pem.PemWriter;

/**
 * Bouncycastle helper
 */
public class BcUtil {


	static{
		// The provider is inserted at position 1, so it takes first preference for every JCA
		// lookup in the process, not only the ones made here.
		Security.insertProviderAt(new BouncyCastleProvider(), 1);
	}


	//-------------------------------------------------


	public static final String toEncryptedPem(final PrivateKey targetKey, final char[] aes128CbcPassword) throws IllegalArgumentException, IOException {

		// The usePEM argument is false, so the key is written in the encrypted PKCS#8 format.
		return writePem(targetKey, JceOpenSSLPKCS8EncryptorBuilder.AES_128_CBC, aes128CbcPassword, false);
	}


	public static String writePem(final PrivateKey targetKey, final String encAlg, final char[] encPassword, final boolean usePEM)
			throws IOException, IllegalArgumentException
	{
		PemObjectGenerator
				gen;

		// When encAlg is null, the output is unencrypted and encPassword is ignored.
		if (encAlg != null) {

			try {
				if (!usePEM) {
					// In the PKCS#8 branch, encAlg must be an OID string. A malformed value fails
					// here in the ASN1ObjectIdentifier constructor and is not wrapped below.
					JceOpenSSLPKCS8EncryptorBuilder encryptorBuilder = new JceOpenSSLPKCS8EncryptorBuilder(new ASN1ObjectIdentifier(encAlg));
					encryptorBuilder.setProvider("SC");
					encryptorBuilder.setPasssword(encPassword);

					OutputEncryptor oe = encryptorBuilder.build();
					gen = new JcaPKCS8Generator(targetKey, oe);
				} else {

					// The PEM branch takes an algorithm name instead of an OID, so the expected
					// form of encAlg depends on usePEM.
					JcePEMEncryptorBuilder encryptorBuilder = new JcePEMEncryptorBuilder(encAlg);
					encryptorBuilder.setProvider("SC");
					encryptorBuilder.setSecureRandom(new SecureRandom());

					PEMEncryptor encryptor = encryptorBuilder.build(encPassword);
					gen = new JcaMiscPEMGenerator(targetKey, encryptor);
				}
			} catch (OperatorCreationException e) {
				throw new IllegalArgumentException("Can't setup encryption modules, likely the parameters (as algorithm) are invalid", e);
			}
		} else {
			if (!usePEM) {
				gen = new JcaPKCS8Generator(targetKey, null);
			} else {
				gen = new JcaMiscPEMGenerator(targetKey);
			}
		}

		StringWriter
				strOut = new StringWriter();
		PemWriter
				pWrt = new PemWriter(strOut);

		try {
			// The generator builds the PEM object only when it is written. Encoding or encryption
			// errors therefore show up here as IOException.
			pWrt.writeObject(gen);
			pWrt.flush();
		} finally {
			// The writer is closed even if writing fails. The text is read only after it has been
			// flushed and closed.
			pWrt.close();
		}

		return strOut.toString();
	}

}
