/*
 * Stores a key pair, encrypted with the crypt from a TB01KeyAesCreate, as two Base64 strings plus
 * a plain label, and converts them to and from JSON under keys "a", "b" and "c". The encrypting
 * constructor encrypts each key's encoded bytes and Base64-encodes the result. decryptKeyPair
 * reverses those steps and rebuilds RSA keys through the "SC" provider. It therefore needs a crypt
 * that matches the one used to encrypt.
 */
package com.zalriza.dkp.al.android.x.tb01.obj;

import com.zalriza.dkp.al.android.x.tb01.util.JsonParam;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import org.json.JSONException;
import org.json.JSONObject;
import org.spongycastle.util.encoders.Base64;

public class TB01KeyInfo {

	private String label;
	private String encryptedPublicKey;
	private String encryptedPrivateKey;

	public final String getLabel() {
		return label;
	}

	/**
	 * 
	 * @param create
	 * @return KeyPair
	 * @throws NoSuchAlgorithmException
	 * @throws InvalidKeySpecException
	 * @throws TB01KeyInfoDecryptFailException
	 * @throws NoSuchProviderException 
	 */
	public final KeyPair decryptKeyPair(TB01KeyAesCreate create) throws NoSuchAlgorithmException, InvalidKeySpecException, TB01KeyInfoDecryptFailException, NoSuchProviderException {

		byte[] pubEncBytes = Base64.decode(encryptedPublicKey);
		byte[] priEncBytes = Base64.decode(encryptedPrivateKey);

		byte[] pub;
		byte[] prv;
		// Any failure in either decrypt call becomes a TB01KeyInfoDecryptFailException that
		// carries no cause. KeyFactory errors below still surface as their own checked exceptions.
		try {
			pub = create.getCrypt().decrypt(pubEncBytes);
			prv = create.getCrypt().decrypt(priEncBytes);
		} catch (Exception e) {
			throw new TB01KeyInfoDecryptFailException();
		}

		// The decrypted bytes are read back as the X.509 public encoding and the PKCS#8 private
		// encoding that getEncoded produces for RSA keys. If no provider named "SC" is installed,
		// getInstance throws NoSuchProviderException.
		KeyFactory keyFactory = KeyFactory.getInstance("RSA", "SC");
		PublicKey _publicKey = keyFactory.generatePublic(new X509EncodedKeySpec(pub));
		PrivateKey _privateKey = keyFactory.generatePrivate(new PKCS8EncodedKeySpec(prv));
		KeyPair _keyPair = new KeyPair(_publicKey, _privateKey);

		return _keyPair;
	}

	/**
	 * The same crypt encrypts both keys. Target becomes the label and is stored unencrypted.
	 */
	public TB01KeyInfo(String target, PublicKey publicKey, PrivateKey privateKey, TB01KeyAesCreate create) throws Exception {
		label = target;
		byte[] pub = publicKey.getEncoded();
		byte[] encPub = create.getCrypt().encrypt(pub);
		encryptedPublicKey = Base64.toBase64String(encPub);
		byte[] prv = privateKey.getEncoded();
		byte[] encPri = create.getCrypt().encrypt(prv);
		encryptedPrivateKey = Base64.toBase64String(encPri);
	}

	/**
	 * Reads the form that toJsonObject writes. Nothing is decrypted until decryptKeyPair is
	 * called.
	 */
	public TB01KeyInfo(JSONObject json) throws JSONException
	{
		JsonParam param = new JsonParam(json);
		
		label = param.getString("a");
		encryptedPublicKey = param.getString("b");
		encryptedPrivateKey = param.getString("c");
	}
	
	public final JSONObject toJsonObject() throws JSONException
	{
		JSONObject json = new JSONObject();
		
		// Null fields are written as JSONObject.NULL, so all three keys are present in the output.
		json.put("a", label == null ? JSONObject.NULL : label);
		json.put("b", encryptedPublicKey == null ? JSONObject.NULL : encryptedPublicKey);
		json.put("c", encryptedPrivateKey == null ? JSONObject.NULL : encryptedPrivateKey);

		return json;
	}
	
	/**
	 * AccountTB01KeyInfo nests this string under its own "b" key.
	 */
	public final String toJsonString() throws JSONException
	{
		return this.toJsonObject().toString();
	}
}
