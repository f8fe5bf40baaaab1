package com.zalriza.dkp.al.android.transboxwork;

import android.os.Handler;
import android.os.Message;

import com.zalriza.dkp.al.android.TransBoxApplication;
import com.zalriza.dkp.al.android.core.TransBoxAl;
import com.zalriza.dkp.al.android.work.result.Work00PResult;

import java.io.Serializable;

public class Work00PWorker extends Worker
{
    private Work00PWorkerParam param;
	
	public Work00PWorker(TransBoxApplication app, Handler handler, Work00PWorkerParam param)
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

			// Positional mapping: these six locals must line up with the argument order of sendProfileInfo (box code, the four parts of a scanned code, the key request).
			String key       = this.param.transBoxCode;
			String networkid = this.param.version != null ? this.param.version : this.param.hc02Sq;
			String appid     = this.param.factory != null ? this.param.factory : this.param.hcCrSq;
			String version   = this.param.serial != null ? this.param.serial : this.param.hcReSq;
			String build     = this.param.checksum != null ? this.param.checksum : this.param.hcText;
			String cc        = this.param.dataKeyRequestSeq;
			
			Work00PResult workResult = new Work00PResult();
			al.sendProfileInfo(workResult, key, networkid, appid, version, build, cc); 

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
