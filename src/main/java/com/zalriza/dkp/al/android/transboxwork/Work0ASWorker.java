/*
 * Sends a single item request on a worker thread for the contact id carried in the param's
 * transBoxCode, using a refreshed session token and the device's Android ID. Success posts the
 * result's JSON; a failed response or any Exception becomes error text through the shared Worker
 * helpers.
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

import java.io.Serializable;

public class Work0ASWorker extends Worker {

    private Work0ASWorkerParam param;

    public Work0ASWorker(TransBoxApplication application, Handler handler, Work0ASWorkerParam param) {
        super(application, handler);
        this.param = param;
    }

    @Override
    public void run() {
        Message msg;
        try {
            TransBoxAl al = application.getTransBoxAl();

            String contactId = param.transBoxCode;

            SessionToken st = new SessionTokenUpdateWorker().refreshToken(10058);
            String androidId = EversafeUtil.getAndroidId();

            Work00JResult result = new Work00JResult();
            // sendItemRequest fills the result object in place, and isSuccess is read only after
            // it returns.
            al.sendItemRequest(result, contactId, st.sessionId, st.authToken, androidId);

            if (result.isSuccess()) {
                msg = messageForResult(result.toJson());
            } else {
                msg = messageForHttpResult(result);
            }
        } catch (Exception e) {
            msg = messageForException(e);
        }

        // The message goes straight to handler.sendMessage here instead of through deliver.
        handler.sendMessage(msg);
    }
}
