package com.zalriza.dkp.al.android.transboxwork;

import android.os.Handler;
import android.os.Message;

import com.zalriza.dkp.al.android.TransBoxApplication;
import com.zalriza.dkp.al.android.core.TransBoxAl;
import com.zalriza.dkp.al.android.eversafe.EversafeUtil;
import com.zalriza.dkp.al.android.eversafe.SessionToken;
import com.zalriza.dkp.al.android.eversafe.SessionTokenUpdateWorker;
import com.zalriza.dkp.al.android.work.result.Work0124Result;

/**
 * Sends the new chat display name for the chat user id.
 */
public class Work0124Worker extends Worker {

    private Work0124WorkerParam param;

    public Work0124Worker(TransBoxApplication application, Handler handler, Work0124WorkerParam param) {
        super(application, handler);
        this.param = param;
    }

    @Override
    public void run() {
        Message message = null;
        try {
            TransBoxAl transBoxAl = application.getTransBoxAl();
            SessionToken token = new SessionTokenUpdateWorker().refreshToken(10073);
            String deviceId = EversafeUtil.getAndroidId();

            Work0124Result result = new Work0124Result();
            transBoxAl.sendGroupUpdate(result, param.first, param.second, token.sessionId, token.authToken, deviceId);

            if (result.isSuccess()) {
                message = messageForResult(result.toJson());
            } else {
                message = messageForHttpResult(result);
            }
        } catch (Exception e) {
            message = messageForException(e);
        }
        deliver(message);
    }
}
