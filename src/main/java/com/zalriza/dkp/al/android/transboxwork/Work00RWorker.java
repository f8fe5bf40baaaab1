/*
 * Sends an owner fetch for the parameter's value through the shared TransBoxAl and posts one
 * Message to the handler with the outcome: an HTTP failure, the result's JSON on success, or an
 * exception.
 */
package com.zalriza.dkp.al.android.transboxwork;

import android.os.Handler;
import android.os.Message;

import com.zalriza.dkp.al.android.TransBoxApplication;
import com.zalriza.dkp.al.android.core.TransBoxAl;
import com.zalriza.dkp.al.android.work.result.Work00RResult;

public class Work00RWorker extends Worker
{
    private Work00RWorkerParam param;
	
	public Work00RWorker(TransBoxApplication app, Handler handler, Work00RWorkerParam param)
	{
		super(app, handler);
		this.param = param;
	}

	public void run()
	{
		Message msg;
	
		try
		{
			TransBoxAl al = application.getTransBoxAl();

			Work00RResult workResult = new Work00RResult();
			al.sendOwnerFetch(workResult, this.param.value); 

			if (!workResult.isSuccess())
			{
				msg = this.messageForHttpResult(workResult);
			}
			else
			{
				// On success this worker uses messageForLargeText, where the sibling workers call
				// messageForResult.
				msg = this.messageForLargeText(workResult.toJson());
			}
		}
		catch (Exception e)
		{
			msg = this.messageForException(e);
		}
	
		this.handler.sendMessage(msg);
	}
}
