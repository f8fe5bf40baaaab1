/*
 * Sends a version check through the shared TransBoxAl and posts one Message to the handler with
 * the outcome: an HTTP failure, the result's JSON on success, or an exception.
 */
package com.zalriza.dkp.al.android.transboxwork;

import android.os.Handler;
import android.os.Message;

import com.zalriza.dkp.al.android.TransBoxApplication;
import com.zalriza.dkp.al.android.core.TransBoxAl;
import com.zalriza.dkp.al.android.work.result.Work00VResult;

public class Work00VWorker extends Worker
{
    private Work00VWorkerParam param;
	
	public Work00VWorker(TransBoxApplication app, Handler handler, Work00VWorkerParam param)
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

			Work00VResult workResult = new Work00VResult();
			al.sendVersionCheck(workResult); 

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
	
		// One message is posted per run, whichever branch built it.
		this.handler.sendMessage(msg);
	}
}
