/*
 * Asks TransBoxAl for a refund status using the key in Work0A9WorkerParam and reports to the
 * handler with one Message. It holds the result's JSON on success, a message from
 * messageForHttpResult when isSuccess is false, or a message from messageForException when
 * anything throws.
 */
package com.zalriza.dkp.al.android.transboxwork;

import android.os.Handler;
import android.os.Message;

import com.zalriza.dkp.al.android.TransBoxApplication;
import com.zalriza.dkp.al.android.core.TransBoxAl;
import com.zalriza.dkp.al.android.work.result.Work0A9Result;

public class Work0A9Worker extends Worker {

	private Work0A9WorkerParam param;

	public Work0A9Worker(TransBoxApplication application, Handler handler,
			Work0A9WorkerParam param) {
		super(application, handler);
		this.param = param;
	}

	@Override
	public void run() {
		Message msg = null;

		try {
			TransBoxAl transBoxAl = this.application.getTransBoxAl();
			// Each run gets a new result, which sendRefundStatus fills in place before isSuccess
			// is checked.
			Work0A9Result work0A9Result = new Work0A9Result();

			transBoxAl.sendRefundStatus(work0A9Result, this.param.key);

			if (!work0A9Result.isSuccess()) {
				msg = messageForHttpResult(work0A9Result);
			} else {
				msg = messageForResult(work0A9Result.toJson());
			}
			
		} catch (Exception e) {
			msg = messageForException(e);
		}

		this.handler.sendMessage(msg);
	}
}
