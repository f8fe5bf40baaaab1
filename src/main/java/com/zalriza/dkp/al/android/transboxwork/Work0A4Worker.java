/*
 * Runs TransBoxAl.sendSession for a from-id, a to-id and a count, and reports one Message to the
 * Handler. It also keeps the Work0A4Result in a field that getResult can read.
 */
package com.zalriza.dkp.al.android.transboxwork;

import android.os.Handler;
import android.os.Message;

import com.zalriza.dkp.al.android.TransBoxApplication;
import com.zalriza.dkp.al.android.core.TransBoxAl;
import com.zalriza.dkp.al.android.work.result.Work0A4Result;

public class Work0A4Worker extends Worker {

	private Work0A4WorkerParam param;

	private Work0A4Result result;

	public Work0A4Worker(TransBoxApplication application, Handler handler,
			Work0A4WorkerParam param) {
		super(application, handler);
		this.param = param;
	}

	/**
	 * Returns null until run has created the result. If sendSession throws after that point, it
	 * can return a partially filled object.
	 */
	public final Work0A4Result getResult() {
		return result;
	}

	@Override
	public void run() {
		Message msg;
		try {
			TransBoxAl al = application.getTransBoxAl();
			result = new Work0A4Result();
			al.sendSession(result, param.fromId, param.toId,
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
