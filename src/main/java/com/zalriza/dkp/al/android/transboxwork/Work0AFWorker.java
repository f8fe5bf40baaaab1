/*
 * Requests account fields through TransBoxAl, which needs no input besides the result object. It
 * then posts one Message to the handler: the result's JSON on success, a messageForHttpResult
 * message on reported failure, or a messageForException message on any exception.
 */
package com.zalriza.dkp.al.android.transboxwork;

import android.os.Handler;
import android.os.Message;

import com.zalriza.dkp.al.android.TransBoxApplication;
import com.zalriza.dkp.al.android.core.TransBoxAl;
import com.zalriza.dkp.al.android.work.result.Work0AFResult;

public class Work0AFWorker extends Worker {

	private Work0AFWorkerParam param;

	public Work0AFWorker(TransBoxApplication application, Handler handler,
			Work0AFWorkerParam param) {
		super(application, handler);
		this.param = param;
	}

	@Override
	public void run() {
		Message msg = null;

		try {
			TransBoxAl transBoxAl = this.application.getTransBoxAl();
			
			// No value from param is read here; sendAccountFields takes only the fresh result.
			Work0AFResult work0AFResult = new Work0AFResult();

			transBoxAl.sendAccountFields(work0AFResult);

			if (!work0AFResult.isSuccess()) {
				msg = messageForHttpResult(work0AFResult);
			} else {
				msg = messageForResult(work0AFResult.toJson());
			}
			
		} catch (Exception e) {
			msg = messageForException(e);
		}

		this.handler.sendMessage(msg);
	}
}
