package com.zalriza.dkp.al.android.transboxwork;

import android.os.Handler;
import android.os.Message;

import com.zalriza.dkp.al.android.TransBoxApplication;
import com.zalriza.dkp.al.android.core.TransBoxAl;
import com.zalriza.dkp.al.android.eversafe.EversafeUtil;
import com.zalriza.dkp.al.android.eversafe.SessionToken;
import com.zalriza.dkp.al.android.eversafe.SessionTokenUpdateWorker;
import com.zalriza.dkp.al.android.work.result.Work0125Result;

/**
 * Turns the alarm on or off.
 */
public class Work0125Worker extends Worker {

    private Work0125WorkerParam param;

    public Work0125Worker(TransBoxApplication application, Handler handler, Work0125WorkerParam param) {
        super(application, handler);
        this.param = param;
    }

    @Override
    public void run() {
        Message message = null;
        try {
            TransBoxAl transBoxAl = application.getTransBoxAl();
            SessionToken token = new SessionTokenUpdateWorker().refreshToken(10074);
            String deviceId = EversafeUtil.getAndroidId();

            Work0125Result result = new Work0125Result();
            transBoxAl.sendMemberRequest(result, param.value, token.sessionId, token.authToken, deviceId);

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
