/*
 * Sends an owner request that hands a data key to a requester. run first unwraps the encrypted
 * data key with the device's private key, and parses the requester's public key into a
 * TransBoxDataKeyOwner. It then refreshes a session token and calls TransBoxAl.sendOwnerRequest
 * with the encrypted key, the unwrapped key, the owner and the token fields. The filled
 * Work0A2Result, or any exception from any of these steps, becomes one Message passed to deliver.
 */
package com.zalriza.dkp.al.android.transboxwork;

import android.os.Handler;
import android.os.Message;

import com.zalriza.dkp.al.android.TransBoxApplication;
import com.zalriza.dkp.al.android.core.TransBoxAl;
import com.zalriza.dkp.al.android.eversafe.EversafeUtil;
import com.zalriza.dkp.al.android.eversafe.SessionToken;
import com.zalriza.dkp.al.android.eversafe.SessionTokenUpdateWorker;
import com.zalriza.dkp.al.android.secure.Pki;
import com.zalriza.dkp.al.android.work.TransBoxDataKeyOwner;
import com.zalriza.dkp.al.android.work.box.TransBoxDataKey;
import com.zalriza.dkp.al.android.work.result.Work0A2Result;

import java.security.PrivateKey;
import java.security.PublicKey;

public class Work0A2Worker extends Worker {

	private Work0A2WorkerParam param;

	public Work0A2Worker(TransBoxApplication application, Handler handler,
			Work0A2WorkerParam param) {
		super(application, handler);
		this.param = param;
	}

	@Override
	public void run() {
		Message msg;
		try {
			TransBoxAl al = application.getTransBoxAl();

			final PrivateKey ownPrivateKey = al.getPki().getPrivateKey();
			// Key unwrapping and public-key parsing run before the token refresh, so malformed key
			// data fails before any token request or server call.
			final TransBoxDataKey key = TransBoxDataKey.fromEncrypted(param.publicKeyInfo,
					ownPrivateKey);
			PublicKey publicKey = Pki.parsePublicKey(param.requesterPublicKeyInfo);
			TransBoxDataKeyOwner keyOwner = new TransBoxDataKeyOwner(param.encryptDataKeySeq,
					Long.valueOf(param.aesDataKeyEncryptKeySeq).longValue(), publicKey);

			SessionTokenUpdateWorker tokenWorker = new SessionTokenUpdateWorker();
			SessionToken token = tokenWorker.refreshToken(10033);
			String androidId = EversafeUtil.getAndroidId();

			Work0A2Result result = new Work0A2Result();
			al.sendOwnerRequest(result, param.encryptDataKey, key, keyOwner,
					token.sessionId, token.authToken, androidId);
			if (result.isSuccess()) {
				msg = messageForResult(result.toJson());
			} else {
				msg = messageForHttpResult(result);
			}
		} catch (Exception e) {
			msg = messageForException(e);
		}
		deliver(msg);
	}
}
