/*
 * Sends a paged request for a box code through the shared TransBoxAl, using maxSeq and lastSeq as
 * the range and pageSize as the count. It keeps the result in a field for getResult. The outcome
 * is wrapped in a Message and passed to deliver.
 */
package com.zalriza.dkp.al.android.transboxwork;

import android.os.Handler;
import android.os.Message;

import com.zalriza.dkp.al.android.TransBoxApplication;
import com.zalriza.dkp.al.android.core.TransBoxAl;
import com.zalriza.dkp.al.android.work.result.Work00UResult;

public class Work00UWorker extends Worker
{
	private Work00UWorkerParam param;
	private Work00UResult result;
	
	/**
	 * Null until run creates the result, and it stays null if an earlier step throws. After the
	 * request it holds whatever sendPagedRequest filled in, whether the request succeeded or not.
	 */
	public Work00UResult getResult() { return this.result; }
	
	public Work00UWorker(TransBoxApplication app, Handler handler, Work00UWorkerParam param)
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
			
			String key   = this.param.transBoxCode;
			// maxSeq is passed as from and lastSeq as to. The count stays an int here, unlike the
			// paged text worker, which converts it to text.
			long   from  = this.param.maxSeq;
			long   to    = this.param.lastSeq;
			int    count = this.param.pageSize;
			
			// build result
			this.result = new Work00UResult();
			
			// send request
			al.sendPagedRequest(this.result, key, from, to, count); 
           
			if (!this.result.isSuccess())
			{
				msg = this.messageForHttpResult(this.result);
			}
			else
			{
				msg = this.messageForResult(this.result.toJson());
			}
        }   
        catch (Exception ex)
        {
            msg = this.messageForException(ex);
        }
		
		this.deliver(msg);
	}
}
