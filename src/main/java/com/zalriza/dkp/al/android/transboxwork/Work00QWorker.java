/*
 * Sends a long-profile request over an id range after obtaining a session token and the Android
 * device id, passing these together with the six parameter values to TransBoxAl. The result object
 * is kept in a field, so getResult can read it after run. The outcome is wrapped in a Message and
 * passed to deliver.
 */
package com.zalriza.dkp.al.android.transboxwork;

import android.os.Handler;
import android.os.Message;

import com.zalriza.dkp.al.android.TransBoxApplication;
import com.zalriza.dkp.al.android.core.TransBoxAl;
import com.zalriza.dkp.al.android.eversafe.EversafeUtil;
import com.zalriza.dkp.al.android.eversafe.SessionToken;
import com.zalriza.dkp.al.android.eversafe.SessionTokenUpdateWorker;
import com.zalriza.dkp.al.android.work.result.Work00QResult;

public class Work00QWorker extends Worker
{
	private Work00QWorkerParam param;
	private Work00QResult      result;
	
	/**
	 * Null until run creates the result, and it stays null if getTransBoxAl or the parameter reads
	 * throw first.
	 */
	public final Work00QResult getResult() { return this.result; }
	
	public Work00QWorker(TransBoxApplication app, Handler handler, Work00QWorkerParam param)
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
			
			int      kind    = this.param.kind;
			int      mode    = this.param.mode;
			long     startId = this.param.startId;
			long     endId   = this.param.endId;
			int      count   = this.param.count;
			boolean  flag    = this.param.flag;
			
			// build result
			this.result = new Work00QResult();
			
			// generate token
			SessionTokenUpdateWorker sessionTokenWorker = new SessionTokenUpdateWorker();
			// A kind of 3 refreshes a token with the fixed code 10019. Any other kind, such as the
			// default 0, creates a new token instead.
			SessionToken token = kind == 3 ? 
					sessionTokenWorker.refreshToken(10019) : sessionTokenWorker.createToken();

			String deviceId = EversafeUtil.getAndroidId();
            
            // send request
            al.sendLongProfileRequest(this.result, kind, startId, endId, count, token.sessionId, token.authToken, deviceId, flag, mode);
           
			// The result is checked only after the request call returns. A throw from the token or
			// device-id steps skips the request and goes to the catch.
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
