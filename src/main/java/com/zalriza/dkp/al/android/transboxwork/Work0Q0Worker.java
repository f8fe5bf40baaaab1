/*
 * Sends a request bounded by a start time, an end time and a count limit taken from the param. The
 * result is kept in a field so it can be read through getResult after the thread has run. The
 * outcome is also posted to the handler as JSON or error text.
 */
package com.zalriza.dkp.al.android.transboxwork;

import android.os.Handler;
import android.os.Message;

import com.zalriza.dkp.al.android.TransBoxApplication;
import com.zalriza.dkp.al.android.core.TransBoxAl;
import com.zalriza.dkp.al.android.work.result.Work0Q0Result;

public class Work0Q0Worker extends Worker {

    private Work0Q0WorkerParam param;
    private Work0Q0Result result;

    public Work0Q0Worker(TransBoxApplication application, Handler handler, Work0Q0WorkerParam param) {
        super(application, handler);
        this.param = param;
    }

    /**
     * Returns null until run has created the result.
     */
    public final Work0Q0Result getResult() {
        return this.result;
    }

    @Override
    public void run() {
        Message msg;
        try {
            TransBoxAl al = application.getTransBoxAl();

            long transStartTime = param.startTime;
            long transEndTime = param.endTime;
            int countLimit = param.pageSize;

            // Created before the send, so getResult returns this object even if sendQ0Request
            // throws.
            this.result = new Work0Q0Result();
            al.sendQ0Request(this.result, transStartTime, transEndTime, countLimit);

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
