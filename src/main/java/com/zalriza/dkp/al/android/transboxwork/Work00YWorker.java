package com.zalriza.dkp.al.android.transboxwork;

import android.os.Handler;
import android.os.Message;

import com.zalriza.dkp.al.android.TransBoxApplication;
import com.zalriza.dkp.al.android.core.TransBoxAl;
import com.zalriza.dkp.al.android.eversafe.EversafeUtil;
import com.zalriza.dkp.al.android.eversafe.SessionToken;
import com.zalriza.dkp.al.android.eversafe.SessionTokenUpdateWorker;
import com.zalriza.dkp.al.android.work.result.Work00YResult;

/**
 * Sends the new status message.
 */
public class Work00YWorker extends Worker {

    private Work00YWorkerParam param;

    public Work00YWorker(TransBoxApplication application, Handler handler, Work00YWorkerParam param) {
        super(application, handler);
        this.param = param;
    }

    @Override
    public void run() {
        Message message = null;
        try {
            TransBoxAl transBoxAl = application.getTransBoxAl();
            SessionToken token = new SessionTokenUpdateWorker().refreshToken(10029);
            String deviceId = EversafeUtil.getAndroidId();

            Work00YResult result = new Work00YResult();
            transBoxAl.sendForwardRequest(result, param.value, token.sessionId, token.authToken, deviceId);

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
