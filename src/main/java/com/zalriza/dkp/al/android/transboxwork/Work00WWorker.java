/*
 * Uploads a file as Base64 text. It reads the file, refreshes a session token, reads the Android
 * device id, and passes all of them to TransBoxAl.sendWUpdate. The outcome is posted to the
 * handler as one Message. A failure in any step, including a missing file, skips the later steps
 * and becomes an exception message.
 */
package com.zalriza.dkp.al.android.transboxwork;

import android.os.Handler;
import android.os.Message;

import com.zalriza.dkp.al.android.TransBoxApplication;
import com.zalriza.dkp.al.android.core.TransBoxAl;
import com.zalriza.dkp.al.android.eversafe.EversafeUtil;
import com.zalriza.dkp.al.android.eversafe.SessionToken;
import com.zalriza.dkp.al.android.eversafe.SessionTokenUpdateWorker;
import com.zalriza.dkp.al.android.util.FileUtil;
import com.zalriza.dkp.al.android.work.result.Work00WResult;

import java.io.File;

import org.spongycastle.util.encoders.Base64;

public class Work00WWorker extends Worker
{
    private Work00WWorkerParam param;
	
	public Work00WWorker(TransBoxApplication app, Handler handler, Work00WWorkerParam param)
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
			
			// The whole file named by param.value is read into memory and then Base64-encoded, so
			// the request carries about 4/3 of the file size. For example, a 3,000-byte image
			// becomes 4,000 characters.
			byte[] imageBytes = FileUtil.readBytes(new File(this.param.value));
			String bytes      = Base64.toBase64String(imageBytes);

			// generate token
			SessionTokenUpdateWorker sessionTokenWorker = new SessionTokenUpdateWorker();
			// This worker always refreshes a token with the fixed code 10027 and never creates a
			// new one.
			SessionToken token = sessionTokenWorker.refreshToken(10027);

			String deviceId = EversafeUtil.getAndroidId();
            
            Work00WResult workResult = new Work00WResult();
			al.sendWUpdate(workResult, bytes, token.sessionId, token.authToken, deviceId); 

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
