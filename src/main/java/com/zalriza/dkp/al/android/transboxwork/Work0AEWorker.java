/*
 * Sends a file id through TransBoxAl using the long from Work0AEWorkerParam and posts one Message
 * to the handler. It carries the result's JSON on success, a messageForHttpResult message when
 * isSuccess is false, or a messageForException message if anything throws.
 */
package com.zalriza.dkp.al.android.transboxwork;

import android.os.Handler;
import android.os.Message;

import com.zalriza.dkp.al.android.TransBoxApplication;
import com.zalriza.dkp.al.android.core.TransBoxAl;
import com.zalriza.dkp.al.android.work.result.Work0AEResult;

public class Work0AEWorker extends Worker {

	private Work0AEWorkerParam param;

	public Work0AEWorker(TransBoxApplication application, Handler handler,
			Work0AEWorkerParam param) {
		super(application, handler);
		this.param = param;
	}

	@Override
	public void run() {
		Message msg = null;

		try {
			TransBoxAl transBoxAl = this.application.getTransBoxAl();

			// With a default param, id is 0 and sendFileId receives 0.
			long id = this.param.id;

			Work0AEResult work0AEResult = new Work0AEResult();

			transBoxAl.sendFileId(work0AEResult, id);

			if (!work0AEResult.isSuccess()) {
				msg = messageForHttpResult(work0AEResult);
			} else {
				msg = messageForResult(work0AEResult.toJson());
			}
			
		} catch (Exception e) {
			msg = messageForException(e);
		}

		this.handler.sendMessage(msg);
	}
}
