/*
 * Passes a single query string to TransBoxAl.sendSessionToken, with no token refresh beforehand.
 * It reports the filled Work0A5Result to the Handler as one Message: JSON on success,
 * messageForHttpResult on failure, or messageForException if anything throws.
 */
package com.zalriza.dkp.al.android.transboxwork;

import android.os.Handler;
import android.os.Message;

import com.zalriza.dkp.al.android.TransBoxApplication;
import com.zalriza.dkp.al.android.core.TransBoxAl;
import com.zalriza.dkp.al.android.work.result.Work0A5Result;

public class Work0A5Worker extends Worker {

	private Work0A5WorkerParam param;

	public Work0A5Worker(TransBoxApplication application, Handler handler,
			Work0A5WorkerParam param) {
		super(application, handler);
		this.param = param;
	}

	@Override
	public void run() {
		Message msg;
		try {
			TransBoxAl al = application.getTransBoxAl();
			Work0A5Result result = new Work0A5Result();
			al.sendSessionToken(result, param.query);
			if (result.isSuccess()) {
				msg = messageForResult(result.toJson());
			} else {
				msg = messageForHttpResult(result);
			}
		} catch (Exception e) {
			msg = messageForException(e);
		}
		// This send sits after the try/catch, so exactly one message goes out on every path.
		handler.sendMessage(msg);
	}
}
