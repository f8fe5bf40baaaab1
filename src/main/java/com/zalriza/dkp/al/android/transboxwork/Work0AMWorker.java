/*
 * Requests region info through sendRegionInfo, which takes no input, and posts the outcome through
 * deliver. The message carries the JSON, an HTTP-failure message or an exception message. Unlike
 * the other workers here, it keeps the result in a field so callers can read it with getResult
 * after run.
 */
package com.zalriza.dkp.al.android.transboxwork;

import android.os.Handler;
import android.os.Message;

import com.zalriza.dkp.al.android.TransBoxApplication;
import com.zalriza.dkp.al.android.core.TransBoxAl;
import com.zalriza.dkp.al.android.work.result.Work0AMResult;

import java.io.Serializable;

public class Work0AMWorker extends Worker {

    private Work0AMWorkerParam param;
    private Work0AMResult result;

    /**
     * Returns null until run has created the result, including when getTransBoxAl throws. If
     * sendRegionInfo throws instead, it returns the result object created just before the call.
     */
    public final Work0AMResult getResult() {

        return result;
    }

    public Work0AMWorker(TransBoxApplication application, Handler handler, Work0AMWorkerParam param) {
        super(application, handler);

        this.param = param;
    }


    @Override
    public void run() {
        Message message = null;

        try {

            TransBoxAl transBoxAl = application.getTransBoxAl();

            result = new Work0AMResult();
            transBoxAl.sendRegionInfo(result);

            if ( result.isSuccess() ) {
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
