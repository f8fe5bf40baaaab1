/*
 * Sends a report cancel through TransBoxAl with the key from Work0ACWorkerParam and posts one
 * Message to the handler. It carries the result's JSON when isSuccess is true, a
 * messageForHttpResult message when it is false, or a messageForException message when a step
 * throws.
 */
package com.zalriza.dkp.al.android.transboxwork;

import android.os.Handler;
import android.os.Message;

import com.zalriza.dkp.al.android.TransBoxApplication;
import com.zalriza.dkp.al.android.core.TransBoxAl;
import com.zalriza.dkp.al.android.work.result.Work0ACResult;

public class Work0ACWorker extends Worker {

	private Work0ACWorkerParam param;

	public Work0ACWorker(TransBoxApplication application, Handler handler,
			Work0ACWorkerParam param) {
		super(application, handler);
		this.param = param;
	}

	@Override
	public void run() {
		Message msg = null;

		try {
			TransBoxAl transBoxAl = this.application.getTransBoxAl();
			// Created new each run and filled in place by sendReportCancel before the success
			// test.
			Work0ACResult work0aCResult = new Work0ACResult();

			transBoxAl.sendReportCancel(work0aCResult, this.param.key);

			if (!work0aCResult.isSuccess()) {
				msg = messageForHttpResult(work0aCResult);
			} else {
				msg = messageForResult(work0aCResult.toJson());
			}
			
		} catch (Exception e) {
			msg = messageForException(e);
		}

		this.handler.sendMessage(msg);
	}
}
