package com.zalriza.dkp.al.android.transboxwork;

import android.os.Handler;
import android.os.Message;

import com.zalriza.dkp.al.android.TransBoxApplication;
import com.zalriza.dkp.al.android.core.TransBoxAl;
import com.zalriza.dkp.al.android.work.result.Work0AUResult;

/**
 * Polls the server for the events since the last poll and keeps the result so callers can read it
 * after the thread finishes.
 */
public class Work0AUWorker extends Worker {

    private Work0AUWorkerParam param;
    private Work0AUResult result;

    public Work0AUWorker(TransBoxApplication application, Handler handler, Work0AUWorkerParam param) {
        super(application, handler);
        this.param = param;
    }

    /**
     * Returns null until run() has created the result. Read it only after run() completes, since
     * this field is not synchronized.
     */
    public final Work0AUResult getResult() {
        return this.result;
    }

    @Override
    public void run() {
        Message msg;
        try {
            TransBoxAl al = application.getTransBoxAl();

            String checkInterval = param.checkInterval;

            // The result is stored in the field before sending, so getResult exposes it even if
            // sendEventPoll throws.
            this.result = new Work0AUResult();
            al.sendEventPoll(this.result, checkInterval);

            if (this.result.isSuccess()) {
                msg = messageForResult(this.result.toJson());
            } else {
                msg = messageForHttpResult(this.result);
            }
        } catch (Exception e) {
            msg = messageForException(e);
        }

        deliver(msg);
    }

}
