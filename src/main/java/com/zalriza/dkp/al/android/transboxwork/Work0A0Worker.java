/*
 * Calls TransBoxAl.sendProfileRequest0A0 with the code from its param, without refreshing a
 * session token first. It then posts the filled Work0A0Result as JSON on success, through
 * messageForHttpResult on a failed result, or through messageForException if anything throws.
 */
package com.zalriza.dkp.al.android.transboxwork;

import android.os.Handler;
import android.os.Message;

import com.zalriza.dkp.al.android.TransBoxApplication;
import com.zalriza.dkp.al.android.core.TransBoxAl;
import com.zalriza.dkp.al.android.work.result.Work0A0Result;

/**
 * Runs the key lookup for param.transBoxCode and always posts one Message to the handler.
 */
public class Work0A0Worker extends Worker {

	private Work0A0WorkerParam param;

	public Work0A0Worker(TransBoxApplication application, Handler handler,
			Work0A0WorkerParam param) {
		super(application, handler);
		this.param = param;
	}

	@Override
	public void run() {
		Message msg;
		try {
			TransBoxAl al = application.getTransBoxAl();
			Work0A0Result result = new Work0A0Result();
			// Only the code is sent, with no session token, Android ID or other device values.
			al.sendProfileRequest0A0(result, param.transBoxCode);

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
