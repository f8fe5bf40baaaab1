/*
 * Asks the shared TransBoxAl to send the own-profile request and converts the outcome into one
 * Message for the handler. The message describes an HTTP failure, holds the result's JSON on
 * success, or describes an exception thrown anywhere in the try block.
 */
package com.zalriza.dkp.al.android.transboxwork;

import android.os.Handler;
import android.os.Message;

import com.zalriza.dkp.al.android.TransBoxApplication;
import com.zalriza.dkp.al.android.core.TransBoxAl;
import com.zalriza.dkp.al.android.work.result.Work00OResult;

import java.io.Serializable;

public class Work00OWorker extends Worker
{
    private Work00OWorkerParam param;
	
	public Work00OWorker(TransBoxApplication app, Handler handler, Work00OWorkerParam param)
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

			Work00OResult workResult = new Work00OResult();
			// The call fills workResult in place, and isSuccess is read only after it returns.
			al.sendOwnProfile(workResult); 

			if (!workResult.isSuccess())
			{
				// A failed request turns into the error text or code the screen shows.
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
