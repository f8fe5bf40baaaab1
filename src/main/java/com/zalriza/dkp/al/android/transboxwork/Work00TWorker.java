/*
 * Requests one page of text for a box code through the shared TransBoxAl and posts one Message to
 * the handler with the outcome: an HTTP failure, the result's JSON on success, or an exception.
 */
package com.zalriza.dkp.al.android.transboxwork;

import android.os.Handler;
import android.os.Message;

import com.zalriza.dkp.al.android.TransBoxApplication;
import com.zalriza.dkp.al.android.core.TransBoxAl;
import com.zalriza.dkp.al.android.work.result.Work00TResult;

public class Work00TWorker extends Worker
{
    private Work00TWorkerParam param;
	
	public Work00TWorker(TransBoxApplication app, Handler handler, Work00TWorkerParam param)
	{
		super(app, handler);
		this.param = param;
	}

	public void run()
	{
		Message msg;
	
		try
		{
			TransBoxAl al = this.application.getTransBoxAl();
			
			String key   = this.param.transboxCode;
			long   from  = this.param.lastSeq;
			long   to    = this.param.lastId;
			// The page size goes as text, so the default 20 becomes "20". lastSeq and lastId are
			// passed as the from and to values.
			String count = String.valueOf(this.param.pageSize);
			
			Work00TResult workResult = new Work00TResult();
			al.sendPagedTextRequest(workResult, key, from, to, count); 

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
