package com.zalriza.dkp.al.android.transboxwork;

import android.os.Handler;
import android.os.Message;

import com.zalriza.dkp.al.android.TransBoxApplication;
import com.zalriza.dkp.al.android.core.TransBoxAl;
import com.zalriza.dkp.al.android.eversafe.EversafeUtil;
import com.zalriza.dkp.al.android.eversafe.SessionToken;
import com.zalriza.dkp.al.android.eversafe.SessionTokenUpdateWorker;
import com.zalriza.dkp.al.android.work.result.Work0121Result;

/**
 * Reports a chat login problem with the chat token and its error code.
 */
public class Work0121Worker extends Worker {

    private Work0121WorkerParam param;

    public Work0121Worker(TransBoxApplication application, Handler handler, Work0121WorkerParam param) {
        super(application, handler);
        this.param = param;
    }

    @Override
    public void run() {
        Message message = null;
        try {
            TransBoxAl transBoxAl = application.getTransBoxAl();
            SessionToken token = new SessionTokenUpdateWorker().refreshToken(10070);
            String deviceId = EversafeUtil.getAndroidId();

            Work0121Result result = new Work0121Result();
            transBoxAl.sendRegionUpdate121(result, param.first, param.second, token.sessionId, token.authToken, deviceId);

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
