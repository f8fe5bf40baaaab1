/*
 * Reads a service public key from JSON whose "a" code picks the encoding. That code selects either
 * a Base64 modulus and exponent under "b" and "c", or PEM text under "b", and getPublicKey returns
 * the built key. "a" must be decimal text or the constructor throws.
 */
package com.zalriza.dkp.al.android.x.tb01.request.obj;

import com.zalriza.dkp.al.android.secure.Pki;
import com.zalriza.dkp.al.android.x.tb01.secure.RsaKeyCreator;
import com.zalriza.dkp.al.android.x.tb01.value.KeyFormType;

import java.security.PublicKey;

import org.json.JSONObject;
import org.spongycastle.util.encoders.Base64;

public class AccountServicePublicKeyCreate {

	private PublicKey publicKey;
	public final PublicKey getPublicKey() {
		return this.publicKey;
	}

	public AccountServicePublicKeyCreate(JSONObject parameter) throws Exception {
		KeyFormType form = KeyFormType.fromCode(Integer.parseInt(parameter.getString("a")));
		/*
		 * a = form_type
		 * MODULUS_N_EXPONENT: [b] Base64 encoded modulus, [c] Base64 encoded exponent
		 * PEM: [b] public_key
		 */
		switch (form) {
			case MODULUS_N_EXPONENT:
				byte[] modulus = Base64.decode(parameter.getString("b"));
				byte[] exponent = Base64.decode(parameter.getString("c"));
				publicKey = RsaKeyCreator.createPublicKey(modulus, exponent);
				break;
			case PEM:
				String pem = parameter.getString("b");
				publicKey = Pki.parsePublicKey(pem);
				break;
			// An unmatched form leaves publicKey null instead of throwing.
			default:
				break;
		}
	}

}
