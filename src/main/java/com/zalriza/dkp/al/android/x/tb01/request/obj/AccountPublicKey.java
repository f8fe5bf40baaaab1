/*
 * Builds an account's public key record from JSON through the static fromJson. fromJson reads the
 * sequence, form, label and owner type. It then builds the PublicKey in one of two ways chosen by
 * the form: from a Base64 modulus and exponent, or from PEM text. The object is filled field by
 * field inside fromJson and has no setters, so its values cannot change after it is returned.
 */
package com.zalriza.dkp.al.android.x.tb01.request.obj;

import com.zalriza.dkp.al.android.secure.Pki;
import com.zalriza.dkp.al.android.x.tb01.secure.RsaKeyCreator;
import com.zalriza.dkp.al.android.x.tb01.value.BoxKeyOwnerType;
import com.zalriza.dkp.al.android.x.tb01.value.KeyFormType;

import java.security.PublicKey;

import org.json.JSONObject;
import org.spongycastle.util.encoders.Base64;

public class AccountPublicKey {

	// ================================================================================================================

	private long keySeq; // a = key_seq, 회원의 키 SEQ
	public final long getKeySeq() {
		return keySeq;
	}

	/**
	 * form is stored but has no getter; it only decides how fromJson reads the key.
	 */
	private KeyFormType form; // b = form_type, 키 종류 숫자

	private String label; // c = label, 라벨명
	public final String getLabel() {
		return this.label;
	}

	private BoxKeyOwnerType ownerType; // d = owner_type, 키 소유자 타입 code
	public final BoxKeyOwnerType getOwnerType() {
		return this.ownerType;
	}

	private PublicKey publicKey;
	public final PublicKey getPublicKey() {
		return this.publicKey;
	}

	/**
	 * "a", "b" and "d" must be decimal text, or parsing throws. For example "b" decides whether
	 * "e" is a Base64 modulus paired with "f" or a complete PEM string.
	 */
	public static final AccountPublicKey fromJson(JSONObject parameter) throws Exception {
		long keySeq = Long.parseLong(parameter.getString("a"));
		KeyFormType form = KeyFormType.fromCode(Integer.parseInt(parameter.getString("b")));
		String label = parameter.getString("c");
		BoxKeyOwnerType ownerType = BoxKeyOwnerType.fromCode(Integer.parseInt(parameter.getString("d")));

		PublicKey publicKey = null;
		/*
		 * MODULUS_N_EXPONENT: "e" = Base64 encoded RSA modulus, "f" = Base64 encoded RSA exponent
		 * PEM: "e" = RSA 공개키, PEM
		 */
		switch (form) {
		case MODULUS_N_EXPONENT:
			byte[] modulus = Base64.decode(parameter.getString("e"));
			byte[] exponent = Base64.decode(parameter.getString("f"));
			publicKey = RsaKeyCreator.createPublicKey(modulus, exponent);
			break;
		case PEM:
			String pem = parameter.getString("e");
			publicKey = Pki.parsePublicKey(pem);
			break;
		// Any other form leaves publicKey null without an error, so getPublicKey can return null.
		default:
			break;
		}

		// No constructor is declared, so the default one is used and every field is assigned here.
		AccountPublicKey item = new AccountPublicKey();
		item.keySeq = keySeq;
		item.label = label;
		item.form = form;
		item.ownerType = ownerType;
		item.publicKey = publicKey;
		return item;
	}

}
