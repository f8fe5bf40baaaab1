/*
 * Queries report status through TransBoxAl with the key from Work0ABWorkerParam and posts one
 * Message to the handler. It carries the result's JSON on success, a messageForHttpResult message
 * when isSuccess is false, or a messageForException message if any step throws.
 */
package com.zalriza.dkp.al.android.transboxwork;

import android.os.Handler;
import android.os.Message;

import com.zalriza.dkp.al.android.TransBoxApplication;
import com.zalriza.dkp.al.android.core.TransBoxAl;
import com.zalriza.dkp.al.android.work.result.Work0ABResult;

public class Work0ABWorker extends Worker {

	private Work0ABWorkerParam param;

	public Work0ABWorker(TransBoxApplication application, Handler handler,
			Work0ABWorkerParam param) {
		super(application, handler);
		this.param = param;
	}

	@Override
	public void run() {
		Message msg = null;

		try {
			TransBoxAl transBoxAl = this.application.getTransBoxAl();
			// A fresh result for this run, filled in place by sendReportStatus.
			Work0ABResult work0ABResult = new Work0ABResult();

			transBoxAl.sendReportStatus(work0ABResult, this.param.key);

			if (!work0ABResult.isSuccess()) {
				msg = messageForHttpResult(work0ABResult);
			} else {
				msg = messageForResult(work0ABResult.toJson());
			}
			
		} catch (Exception e) {
			msg = messageForException(e);
		}

		this.handler.sendMessage(msg);
	}
}
