/*
 * Runs one sendShareFields request on whatever thread calls run and reports the outcome to the
 * handler as a single Message. The three param strings are passed as user name, password and
 * device id. A successful result is sent as JSON, a failed one goes through messageForHttpResult,
 * and any exception goes through messageForException.
 */
package com.zalriza.dkp.al.android.transboxwork;

import android.os.Handler;
import android.os.Message;

import com.zalriza.dkp.al.android.TransBoxApplication;
import com.zalriza.dkp.al.android.core.TransBoxAl;
import com.zalriza.dkp.al.android.work.result.Work0AKResult;

public class Work0AKWorker extends Worker {

    private Work0AKWorkerParam param;

    public Work0AKWorker(TransBoxApplication application, Handler handler, Work0AKWorkerParam param) {
        super(application, handler);
        this.param = param;
    }

    @Override
    public void run() {
        Message message = null;

        try {
            TransBoxAl transBoxAl = application.getTransBoxAl();
            String userName = param.firstValue;
            String password = param.secondValue;
            String deviceId = param.thirdValue;

            Work0AKResult result = new Work0AKResult();
            transBoxAl.sendShareFields(result, userName, password, deviceId);

            // Both branches and the catch assign message, so one Message is posted for each run
            // whatever happens.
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
