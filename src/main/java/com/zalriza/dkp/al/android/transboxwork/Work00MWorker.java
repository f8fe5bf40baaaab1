/*
 * Sends a token check for the box code held in the parameter through the shared TransBoxAl. It
 * then posts one Message to the handler: an HTTP-failure message, the JSON of a successful result,
 * or an exception message.
 */
package com.zalriza.dkp.al.android.transboxwork;

import android.os.Handler;
import android.os.Message;

import com.zalriza.dkp.al.android.TransBoxApplication;
import com.zalriza.dkp.al.android.core.TransBoxAl;
import com.zalriza.dkp.al.android.work.result.Work00MResult;

public class Work00MWorker extends Worker
{
    private Work00MWorkerParam param;
	
	public Work00MWorker(TransBoxApplication app, Handler handler, Work00MWorkerParam param)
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
			
			Work00MResult workResult = new Work00MResult();
			// A null param makes this line throw, and the catch below turns that into an exception
			// message.
			al.sendTokenCheck(workResult, this.param.transBoxCode); 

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
	
		this.handler.sendMessage(msg);
	}
}
