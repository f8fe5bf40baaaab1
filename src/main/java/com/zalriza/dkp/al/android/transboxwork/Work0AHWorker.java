/*
 * Requests an item id through TransBoxAl with only a fresh result object and posts one Message to
 * the handler. It carries the result's JSON when isSuccess is true, a messageForHttpResult message
 * when it is false, or a messageForException message if a step throws.
 */
package com.zalriza.dkp.al.android.transboxwork;

import android.os.Handler;
import android.os.Message;

import com.zalriza.dkp.al.android.TransBoxApplication;
import com.zalriza.dkp.al.android.core.TransBoxAl;
import com.zalriza.dkp.al.android.work.result.Work0AHResult;

public class Work0AHWorker extends Worker {

	private Work0AHWorkerParam param;

	public Work0AHWorker(TransBoxApplication application, Handler handler,
			Work0AHWorkerParam param) {
		super(application, handler);
		this.param = param;
	}

	@Override
	public void run() {
		Message msg = null;

		try {
			TransBoxAl transBoxAl = this.application.getTransBoxAl();
			
			// Filled in place by sendItemId; no param field feeds this call.
			Work0AHResult work0AHResult = new Work0AHResult();

			transBoxAl.sendItemId(work0AHResult);

			if (!work0AHResult.isSuccess()) {
				msg = messageForHttpResult(work0AHResult);
			} else {
				msg = messageForResult(work0AHResult.toJson());
			}
			
		} catch (Exception e) {
			msg = messageForException(e);
		}

		this.handler.sendMessage(msg);
	}
}
