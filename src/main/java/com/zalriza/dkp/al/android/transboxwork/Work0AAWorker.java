/*
 * Sends a report request through TransBoxAl with the key from Work0AAWorkerParam, then posts one
 * Message to the handler. On success it carries the result's JSON, on reported failure it comes
 * from messageForHttpResult, and on any exception it comes from messageForException.
 */
package com.zalriza.dkp.al.android.transboxwork;

import android.os.Handler;
import android.os.Message;

import com.zalriza.dkp.al.android.TransBoxApplication;
import com.zalriza.dkp.al.android.core.TransBoxAl;
import com.zalriza.dkp.al.android.work.result.Work0AAResult;

public class Work0AAWorker extends Worker {

	private Work0AAWorkerParam param;

	public Work0AAWorker(TransBoxApplication application, Handler handler,
			Work0AAWorkerParam param) {
		super(application, handler);
		this.param = param;
	}

	@Override
	public void run() {
		Message msg = null;

		try {
			TransBoxAl transBoxAl = this.application.getTransBoxAl();
			// A new result per run, filled in place by sendReport and then tested with isSuccess.
			Work0AAResult work0AAResult = new Work0AAResult();

			transBoxAl.sendReport(work0AAResult, this.param.key);

			if (!work0AAResult.isSuccess()) {
				msg = messageForHttpResult(work0AAResult);
			} else {
				msg = messageForResult(work0AAResult.toJson());
			}
			
		} catch (Exception e) {
			msg = messageForException(e);
		}

		this.handler.sendMessage(msg);
	}
}
