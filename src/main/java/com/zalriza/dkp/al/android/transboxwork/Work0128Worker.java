/*
 * Sends a leave request for one session key and reports the outcome to a Handler as a single
 * Message. run refreshes a session token, then hands the key, the token's sessionId and authToken
 * and the Android ID to TransBoxAl.sendLeaveRequest, which fills a Work0128Result. On success the
 * result is posted as JSON, a failed result goes through messageForHttpResult, and any exception
 * goes through messageForException.
 */
package com.zalriza.dkp.al.android.transboxwork;

import android.os.Handler;
import android.os.Message;

import com.zalriza.dkp.al.android.TransBoxApplication;
import com.zalriza.dkp.al.android.core.TransBoxAl;
import com.zalriza.dkp.al.android.eversafe.EversafeUtil;
import com.zalriza.dkp.al.android.eversafe.SessionToken;
import com.zalriza.dkp.al.android.eversafe.SessionTokenUpdateWorker;
import com.zalriza.dkp.al.android.work.result.Work0128Result;

import java.io.Serializable;

public class Work0128Worker extends Worker {

	private Work0128WorkerParam param;

	public Work0128Worker(TransBoxApplication application, Handler handler,
			Work0128WorkerParam param) {
		super(application, handler);
		this.param = param;
	}

	@Override
	public void run() {
		Message msg;
		try {
			TransBoxAl al = application.getTransBoxAl();
			SessionTokenUpdateWorker tokenWorker = new SessionTokenUpdateWorker();
			SessionToken token = tokenWorker.refreshToken(10077);
			String androidId = EversafeUtil.getAndroidId();

			Work0128Result result = new Work0128Result();

			al.sendLeaveRequest(result, param.sessionKey,
					token.sessionId, token.authToken, androidId);

			if (result.isSuccess()) {
				msg = messageForResult(result.toJson());
			} else {
				msg = messageForHttpResult(result);
			}
		} catch (Exception e) {
			msg = messageForException(e);
		}
		handler.sendMessage(msg);

	}
}
