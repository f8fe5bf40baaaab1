/*
 * Opens the box carried in the payload, choosing the kind of opener from the payload itself.
 */
package com.zalriza.dkp.al.android.work.result;

import com.zalriza.dkp.al.android.work.TransBoxPki;
import com.zalriza.dkp.al.android.work.box.TransBoxOpen;
import com.zalriza.dkp.al.android.work.box.TransBoxOpenLockedBox;
import com.zalriza.dkp.al.android.work.box.TransBoxOpenUnlockedBox;

import org.json.JSONException;

public class Work00JResult extends HttpWorkResult {
	public Work00JResult() {
		super();
	}

	public Work00JResult(String s) throws JSONException {
		super(s);
	}	

	/**
	 * The doc check runs first: a doc-type box is opened locked with the private key from pki, an
	 * image-type box unlocked without one, and any other type throws.
	 */
	public final TransBoxOpen openBox(TransBoxPki pki) throws Exception {
		if (TransBoxOpen.isDocType(data))
			return new TransBoxOpenLockedBox(data, pki.getPrivateKey());
		else if (TransBoxOpen.isImageType(data))
			return new TransBoxOpenUnlockedBox(data);
		else
			throw new Exception("unknown lock type");
	}
}
