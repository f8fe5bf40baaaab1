package com.zalriza.dkp.al.android.transboxwork;

import android.os.Handler;
import android.os.Message;

import com.zalriza.dkp.al.android.TransBoxApplication;
import com.zalriza.dkp.al.android.core.TransBoxAl;
import com.zalriza.dkp.al.android.eversafe.EversafeUtil;
import com.zalriza.dkp.al.android.eversafe.SessionToken;
import com.zalriza.dkp.al.android.eversafe.SessionTokenUpdateWorker;
import com.zalriza.dkp.al.android.work.result.Work011Result;

/**
 * Sends the region update.
 */
public class Work011Worker extends Worker {

    private Work011WorkerParam param;

    public Work011Worker(TransBoxApplication application, Handler handler, Work011WorkerParam param) {
        super(application, handler);
        this.param = param;
    }

    @Override
    public void run() {
        Message message = null;
        try {
            TransBoxAl transBoxAl = application.getTransBoxAl();
            SessionToken token = new SessionTokenUpdateWorker().refreshToken(10065);
            String deviceId = EversafeUtil.getAndroidId();

            Work011Result result = new Work011Result();
            transBoxAl.sendRegionUpdate(result, token.sessionId, token.authToken, deviceId, application.hasContactsPermission(), "", "");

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
