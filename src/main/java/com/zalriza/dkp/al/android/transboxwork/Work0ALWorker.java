/*
 * Sends the single string from Work0ALWorkerParam through sendTokenPair and posts one Message to
 * the handler. The message carries the result's JSON on success, comes from messageForHttpResult
 * on a failed result, or comes from messageForException if anything throws.
 */
package com.zalriza.dkp.al.android.transboxwork;

import android.os.Handler;
import android.os.Message;

import com.zalriza.dkp.al.android.TransBoxApplication;
import com.zalriza.dkp.al.android.core.TransBoxAl;
import com.zalriza.dkp.al.android.work.result.Work0ALResult;

public class Work0ALWorker extends Worker {

    private Work0ALWorkerParam param;

    public Work0ALWorker(TransBoxApplication application, Handler handler, Work0ALWorkerParam param) {
        super(application, handler);
        this.param = param;
    }

    @Override
    public void run() {
        Message message = null;

        try {
            TransBoxAl transBoxAl = application.getTransBoxAl();

            String value = param.value;

            Work0ALResult result = new Work0ALResult();
            transBoxAl.sendTokenPair(result, value);

            // The result is created empty for this run and handed to sendTokenPair; its isSuccess
            // then decides which message builder runs.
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
