/*
 * Sends three strings from Work0AIWorkerParam to TransBoxAl's sendRecordFields, in the order
 * part1, part2, part3. It then posts one Message to the handler: the result's JSON on success, a
 * messageForHttpResult message on reported failure, or a messageForException message if anything
 * throws.
 */
package com.zalriza.dkp.al.android.transboxwork;

import android.os.Handler;
import android.os.Message;

import com.zalriza.dkp.al.android.TransBoxApplication;
import com.zalriza.dkp.al.android.core.TransBoxAl;
import com.zalriza.dkp.al.android.work.result.Work0AIResult;

public class Work0AIWorker extends Worker {

	private Work0AIWorkerParam param;

	public Work0AIWorker(TransBoxApplication application, Handler handler,
			Work0AIWorkerParam param) {
		super(application, handler);
		this.param = param;
	}

	@Override
	public void run() {
		Message msg = null;

		try {
			TransBoxAl transBoxAl = this.application.getTransBoxAl();

			// All three may be null with a default param; they are passed on without any check.
			String part1 = this.param.part1;
			String part2 = this.param.part2;
			String part3 = this.param.part3;

			Work0AIResult work0AIResult = new Work0AIResult();

			transBoxAl.sendRecordFields(work0AIResult, part1, part2, part3);

			if (!work0AIResult.isSuccess()) {
				msg = messageForHttpResult(work0AIResult);
			} else {
				msg = messageForResult(work0AIResult.toJson());
			}
			
		} catch (Exception e) {
			msg = messageForException(e);
		}

		this.handler.sendMessage(msg);
	}
}
