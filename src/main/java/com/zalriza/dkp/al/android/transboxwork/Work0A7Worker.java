/*
 * Asks the application's TransBoxAl for a payment token using the key from Work0A7WorkerParam,
 * then sends the handler one Message. On success it carries the result's JSON; when isSuccess is
 * false it is built by messageForHttpResult; if any step throws, it is built by
 * messageForException.
 */
package com.zalriza.dkp.al.android.transboxwork;

import android.os.Handler;
import android.os.Message;

import com.zalriza.dkp.al.android.TransBoxApplication;
import com.zalriza.dkp.al.android.core.TransBoxAl;
import com.zalriza.dkp.al.android.work.result.Work0A7Result;

public class Work0A7Worker extends Worker {

	private Work0A7WorkerParam param;

	public Work0A7Worker(TransBoxApplication application, Handler handler,
			Work0A7WorkerParam param) {
		super(application, handler);
		this.param = param;
	}

	@Override
	public void run() {
		// Each branch below assigns msg, so the one send after the try block covers success,
		// reported failure and exceptions.
		Message msg = null;

		try {
			TransBoxAl transBoxAl = this.application.getTransBoxAl();
			Work0A7Result work0A7Result = new Work0A7Result();

			transBoxAl.sendPaymentToken(work0A7Result, this.param.key);

			if (!work0A7Result.isSuccess()) {
				msg = messageForHttpResult(work0A7Result);
			} else {
				msg = messageForResult(work0A7Result.toJson());
			}
			
		} catch (Exception e) {
			msg = messageForException(e);
		}

		this.handler.sendMessage(msg);
	}
}
