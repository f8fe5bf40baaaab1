/*
 * Runs TransBoxAl.sendPayment with a from-id, a to-id and a count, and posts one Message to the
 * Handler. It keeps the Work0A6Result in a field that getResult exposes.
 */
package com.zalriza.dkp.al.android.transboxwork;

import android.os.Handler;
import android.os.Message;

import com.zalriza.dkp.al.android.TransBoxApplication;
import com.zalriza.dkp.al.android.core.TransBoxAl;
import com.zalriza.dkp.al.android.work.result.Work0A6Result;

public class Work0A6Worker extends Worker {

	private Work0A6WorkerParam param;

	private Work0A6Result result;

	public Work0A6Worker(TransBoxApplication application, Handler handler,
			Work0A6WorkerParam param) {
		super(application, handler);
		this.param = param;
	}

	public final Work0A6Result getResult() {
		return result;
	}

	@Override
	public void run() {
		Message msg;
		try {
			TransBoxAl al = application.getTransBoxAl();
			// The result is assigned before the call, so getResult can return a partially filled
			// result even when sendPayment throws.
			result = new Work0A6Result();
			al.sendPayment(result, param.fromId, param.toId,
					param.count);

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
