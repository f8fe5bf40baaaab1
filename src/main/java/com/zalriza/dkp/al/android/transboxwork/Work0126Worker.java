/*
 * Synchronizes chat information for a list of ids and reports the outcome to a Handler as exactly
 * one Message. run refreshes a session token first, then passes the ids, a fixed sequence, the
 * token's sessionId and authToken, the Android ID and the contacts-permission flag to
 * TransBoxAl.syncChatInfos, which fills a Work0126Result. On success the result goes out as JSON,
 * a failed result goes through messageForHttpResult, and any exception goes through
 * messageForException.
 */
package com.zalriza.dkp.al.android.transboxwork;

import android.os.Handler;
import android.os.Message;

import com.zalriza.dkp.al.android.TransBoxApplication;
import com.zalriza.dkp.al.android.core.TransBoxAl;
import com.zalriza.dkp.al.android.eversafe.EversafeUtil;
import com.zalriza.dkp.al.android.eversafe.SessionToken;
import com.zalriza.dkp.al.android.eversafe.SessionTokenUpdateWorker;
import com.zalriza.dkp.al.android.work.result.Work0126Result;

import java.io.Serializable;

public class Work0126Worker extends Worker {

	/* シーケンスは常に0x0 */
	private long sequence = 0x0L;
	
	private Work0126WorkerParam param;

	public Work0126Worker(TransBoxApplication application, Handler handler,
			Work0126WorkerParam param) {
		super(application, handler);
		this.param = param;
	}

	@Override
	public void run() {
		Message msg;
		try {
			TransBoxAl al = application.getTransBoxAl();
			SessionTokenUpdateWorker tokenWorker = new SessionTokenUpdateWorker();
			// The token is fetched before the sync because its fields are sent with it, so a
			// failure here skips the request and ends in messageForException.
			SessionToken token = tokenWorker.refreshToken(10010);
			String androidId = EversafeUtil.getAndroidId();

			Work0126Result result = new Work0126Result();

			al.syncChatInfos(result, param.ids, sequence,
					token.sessionId, token.authToken, androidId,
					application.hasContactsPermission());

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
