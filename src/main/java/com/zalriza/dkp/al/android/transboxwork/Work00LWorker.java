/*
 * Sends locale information through the shared TransBoxAl and turns the outcome into a single
 * Message for the handler. That message describes an HTTP failure, holds the JSON of a successful
 * result, or describes a thrown exception.
 */
package com.zalriza.dkp.al.android.transboxwork;

import android.os.Handler;
import android.os.Message;

import com.zalriza.dkp.al.android.TransBoxApplication;
import com.zalriza.dkp.al.android.core.TransBoxAl;
import com.zalriza.dkp.al.android.work.result.Work00LResult;

public class Work00LWorker extends Worker
{
    private Work00LWorkerParam param;
	
	public Work00LWorker(TransBoxApplication app, Handler handler, Work00LWorkerParam param)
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

			Work00LResult workResult = new Work00LResult();
			al.sendLocaleInfo(workResult); 

			if (!workResult.isSuccess())
			{
				msg = this.messageForHttpResult(workResult);
			}
			else
			{
				msg = this.messageForResult(workResult.toJson());
			}
		}
		catch (Exception e)
		{
			msg = this.messageForException(e);
		}
	
		// One message is posted per run, whichever of the three branches built it.
		this.handler.sendMessage(msg);
	}
}
