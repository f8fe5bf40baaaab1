/*
 * Sends an item request for one code: it reads transBoxCode from the parameter, refreshes a
 * session token and calls sendItemRequest with the token and Android ID. The result, an Exception
 * or an OutOfMemoryError becomes the single Message posted to the handler.
 */
package com.zalriza.dkp.al.android.transboxwork;

import android.os.Handler;
import android.os.Message;

import com.zalriza.dkp.al.android.TransBoxApplication;
import com.zalriza.dkp.al.android.core.TransBoxAl;
import com.zalriza.dkp.al.android.eversafe.EversafeUtil;
import com.zalriza.dkp.al.android.eversafe.SessionToken;
import com.zalriza.dkp.al.android.eversafe.SessionTokenUpdateWorker;
import com.zalriza.dkp.al.android.work.result.Work00JResult;

public class Work00JWorker extends Worker{

	private Work00JWorkerParam param = null;

	public Work00JWorker(TransBoxApplication app, Handler handler, Work00JWorkerParam param){
		super(app, handler);
		this.param = param;
	}

    @Override
    public void run() {
        Message msg = null;
        try{
        	TransBoxAl al = application.getTransBoxAl();

        	// transBoxCode is passed as the account_id argument of sendItemRequest.
        	String account_id = param.transBoxCode;

    		SessionTokenUpdateWorker sessionWorker = new SessionTokenUpdateWorker();
        	SessionToken token = sessionWorker.refreshToken(10013);
        	String deviceId = EversafeUtil.getAndroidId();

        	Work00JResult result = new Work00JResult();
            // result is filled in place rather than returned, and isSuccess() then picks the
            // message type.
            al.sendItemRequest(result, account_id, token.sessionId, token.authToken,deviceId);

            if (result.isSuccess()) {
                // The result goes to the screen as its toJson() text; new WorkNNNResult(String) reads it back.
                msg = messageForResult(result.toJson());
            } else {
                msg = messageForHttpResult(result);
            }
        }catch (Exception e) {
        	msg = messageForException(e);
        }catch(OutOfMemoryError e){
        	msg = messageForOutOfMemory(e);
        }
        handler.sendMessage(msg);
    }
}
