/*
 * Runs an account check by passing the param's transBoxCode to sendAccountCheck as the device id.
 * The outcome is posted to the handler as JSON on success, through messageForHttpResult on
 * failure, or through messageForException on any throw.
 */
package com.zalriza.dkp.al.android.transboxwork;

import android.os.Handler;
import android.os.Message;

import com.zalriza.dkp.al.android.TransBoxApplication;
import com.zalriza.dkp.al.android.core.TransBoxAl;
import com.zalriza.dkp.al.android.work.result.Work0ANResult;

import java.io.Serializable;

public class Work0ANWorker extends Worker {

    private Work0ANWorkerParam param;

    public Work0ANWorker(TransBoxApplication application, Handler handler, Work0ANWorkerParam param) {
        super(application, handler);
        this.param = param;
    }

    @Override
    public void run() {
        Message message = null;

        try {
            TransBoxAl transBoxAl = application.getTransBoxAl();

            String deviceId = param.transBoxCode;

            // A new result object is made for each run, so repeated runs share no result state.
            Work0ANResult result = new Work0ANResult();
            transBoxAl.sendAccountCheck(result,deviceId);

            if ( result.isSuccess() ) {
                message = messageForResult(result.toJson());
            } else {
                message = messageForHttpResult(result);
            }

        } catch (Exception e) {
            message = messageForException(e);
        }

        handler.sendMessage(message);
    }
}
