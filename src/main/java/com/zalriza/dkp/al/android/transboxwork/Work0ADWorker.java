/*
 * Requests chunk info through TransBoxAl for the id range and page size in Work0ADWorkerParam. It
 * builds one Message: JSON on success, an HTTP-result message on reported failure, or an exception
 * message. That Message goes to deliver, and the result object stays readable through getResult.
 */
package com.zalriza.dkp.al.android.transboxwork;

import android.os.Handler;
import android.os.Message;

import com.zalriza.dkp.al.android.TransBoxApplication;
import com.zalriza.dkp.al.android.core.TransBoxAl;
import com.zalriza.dkp.al.android.work.result.Work0ADResult;

public class Work0ADWorker extends Worker {
	private Work0ADWorkerParam param;
	/**
	 * Null until run starts. It is set before sendChunkInfo, so after a throw getResult returns
	 * the partly filled object.
	 */
	private Work0ADResult result = null;

	public Work0ADWorker(TransBoxApplication application, Handler handler, Work0ADWorkerParam param) {
		super(application, handler);
		this.param = param;
	}
	
	public final Work0ADResult getResult() {
		return this.result;
	}

	@Override
	public void run() {
		Message msg = null;

		try {
			TransBoxAl transBoxAl = this.application.getTransBoxAl();

			// Copies the three param fields into locals; a default param gives fromId 0, toId 0
			// and pageSize 20.
			long fromId = this.param.fromId;
			long toId = this.param.toId;
			int pageSize = this.param.pageSize;

			this.result = new Work0ADResult();

			transBoxAl.sendChunkInfo(this.result, fromId, toId, pageSize);

			if (!this.result.isSuccess()) {
				msg = messageForHttpResult(this.result);
			} else {
				msg = messageForResult(this.result.toJson());
			}
		} catch (Exception e) {
			msg = messageForException(e);
		}

		// Routes the message through deliver instead of calling handler.sendMessage directly as
		// the other workers here do.
		deliver(msg);
	}
}
