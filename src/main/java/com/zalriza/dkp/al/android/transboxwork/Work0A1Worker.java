/*
 * Calls TransBoxAl.sendProfileUpdate0A1 with two values from its param and no session token. It
 * then posts the filled Work0A1Result as JSON on success, through messageForHttpResult on failure,
 * or through messageForException if anything throws.
 */
package com.zalriza.dkp.al.android.transboxwork;

import android.os.Handler;
import android.os.Message;

import com.zalriza.dkp.al.android.TransBoxApplication;
import com.zalriza.dkp.al.android.core.TransBoxAl;
import com.zalriza.dkp.al.android.work.result.Work0A1Result;

/**
 * Sends a pair request with param.transBoxCode and param.dataKeyRequestSeq and always posts one Message.
 */
public class Work0A1Worker extends Worker {

	private Work0A1WorkerParam param;

	public Work0A1Worker(TransBoxApplication application, Handler handler,
			Work0A1WorkerParam param) {
		super(application, handler);
		this.param = param;
	}

	@Override
	public void run() {
		Message msg;
		try {
			TransBoxAl al = application.getTransBoxAl();
			Work0A1Result result = new Work0A1Result();
			// Both arguments are passed straight from the param without checks, so their null
			// defaults reach the call if the caller never set them.
			al.sendProfileUpdate0A1(result, param.transBoxCode, param.dataKeyRequestSeq);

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
