package com.zalriza.dkp.al.android.x.co.wt;

import android.os.Handler;
import android.os.Message;

import com.zalriza.dkp.al.android.TransBoxApplication;
import com.zalriza.dkp.al.android.x.tb01.request.RequestService01_0c01_0;

/**
 * Sends the push registration before login (install id, push type, FCM token). Like the
 * after-login worker, only a failure reaches the handler.
 */
public class XWorkerPushRegBeforeLogin extends XWorker {

    private XWorkPushRegBeforeLoginParam param;

    public XWorkerPushRegBeforeLogin(TransBoxApplication application, Handler handler, XWorkPushRegBeforeLoginParam param) {
        super(application, handler);
        this.param = param;
    }

    @Override
    public void run() {
        Message message;
        try {
            RequestService01_0c01_0 pushRegRequest = new RequestService01_0c01_0(param.userId, param.pushToken, param.deviceToken);
            if (!pushRegRequest.result.isSuccess()) {
                throw new Exception("x1_01_0c_01_0_" + pushRegRequest.result.code);
            }
            message = null;
        } catch (Exception exception) {
            message = obtainErrorMessage(exception);
        }
        dispatch(message);
    }
}
