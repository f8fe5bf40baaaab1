/*
 * Sends a query built from param.type and param.content through the core object, with no
 * session-token step. The result or a caught Exception becomes one Message posted to the handler.
 */
package com.zalriza.dkp.al.android.transboxwork;

import android.os.Handler;
import android.os.Message;

import com.zalriza.dkp.al.android.TransBoxApplication;
import com.zalriza.dkp.al.android.core.TransBoxAl;
import com.zalriza.dkp.al.android.work.result.Work00KResult;

public class Work00KWorker extends Worker{

	private Work00KWorkerParam param = null;

	public Work00KWorker(TransBoxApplication app, Handler handler, Work00KWorkerParam param){
		super(app, handler);
		this.param = param;
	}

    @Override
    public void run() {
        Message msg = null;
        try{
        	TransBoxAl al = application.getTransBoxAl();

        	Work00KResult result = new Work00KResult();
            // result is filled in place, and isSuccess() decides between a result message and an
            // HTTP-error message.
            al.sendQueryRequest(result, param.type, param.content);

            if (result.isSuccess()) {
                msg = messageForResult(result.toJson());
            } else {
                msg = messageForHttpResult(result);
            }
        }catch (Exception e) {
        	// Only Exception is caught here. An OutOfMemoryError or other Error leaves run()
        	// before sendMessage, so no Message is posted.
        	msg = messageForException(e);
        }
        handler.sendMessage(msg);
    }
}
