/*
 * Runs one request on a worker thread with four values from the param and posts the outcome to the
 * handler through the shared Worker helpers.
 */
package com.zalriza.dkp.al.android.transboxwork;

import android.os.Handler;
import android.os.Message;

import com.zalriza.dkp.al.android.TransBoxApplication;
import com.zalriza.dkp.al.android.core.TransBoxAl;
import com.zalriza.dkp.al.android.work.result.Work0Q1Result;

/**
 * Sends the answer to a box's question flag.
 */
public class Work0Q1Worker extends Worker {

    private Work0Q1WorkerParam param;

    public Work0Q1Worker(TransBoxApplication application, Handler handler, Work0Q1WorkerParam param) {
        super(application, handler);
        this.param = param;
    }

    @Override
    public void run() {
        Message msg;
        try {
            TransBoxAl al = application.getTransBoxAl();


            Work0Q1Result result = new Work0Q1Result();
            // Unlike the send workers, no session token is refreshed here; the param's device id
            // and language code go out as given.
            al.sendQ1Request(result, param.transBoxCode, param.questionFlag, param.deviceId, param.languageCode);

            if (result.isSuccess()) {
                msg = messageForResult(result.toJson());
            } else {
                msg = messageForHttpResult(result);
            }
        } catch (Exception e) {
            msg = messageForException(e);
        }

        deliver(msg);
    }
}
