/*
 * Requests refund data through TransBoxAl for the id range and page size in Work0A8WorkerParam and
 * sends the handler one Message: JSON on success, an HTTP-result message on reported failure, or
 * an exception message. Unlike the key-only workers, it keeps its result object in a field that
 * getResult exposes.
 */
package com.zalriza.dkp.al.android.transboxwork;

import android.os.Handler;
import android.os.Message;

import com.zalriza.dkp.al.android.TransBoxApplication;
import com.zalriza.dkp.al.android.core.TransBoxAl;
import com.zalriza.dkp.al.android.work.result.Work0A8Result;

public class Work0A8Worker extends Worker {

	private Work0A8WorkerParam param;
	/**
	 * Null until run starts. It is assigned before sendRefund, so if that call throws, getResult
	 * returns the partly filled object.
	 */
	private Work0A8Result result = null;

	public Work0A8Worker(TransBoxApplication application, Handler handler, Work0A8WorkerParam param) {
		super(application, handler);
		this.param = param;
	}

	public final Work0A8Result getResult() {
		return this.result;
	}
	
	@Override
	public void run() {
		Message msg = null;

		try {
			TransBoxAl transBoxAl = this.application.getTransBoxAl();

			this.result = new Work0A8Result();

			transBoxAl.sendRefund(this.result, this.param.fromId, this.param.toId, this.param.pageSize);

			if (!this.result.isSuccess()) {
				msg = messageForHttpResult(this.result);
			} else {
				msg = messageForResult(this.result.toJson());
			}
			
		} catch (Exception e) {
			msg = messageForException(e);
		}

		this.handler.sendMessage(msg);
	}
}
