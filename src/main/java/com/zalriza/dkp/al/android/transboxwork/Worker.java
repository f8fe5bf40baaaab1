/*
 * Base thread for the transbox workers: a subclass works in run, turns the outcome into a Message
 * on the supplied handler with a messageFor helper, then posts it with deliver. The what code
 * marks the kind: 0 a result, 1 error text, 2 and 4 specific server statuses without payload, 3 a
 * temp file path, 5 a retry param. Each helper returns null without a handler.
 */
package com.zalriza.dkp.al.android.transboxwork;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;

import com.zalriza.dkp.al.android.R;
import com.zalriza.dkp.al.android.TransBoxApplication;
import com.zalriza.dkp.al.android.eversafe.SessionTokenUpdateWorker;
import com.zalriza.dkp.al.android.util.FileUtil;
import com.zalriza.dkp.al.android.util.ResourceStringUtil;
import com.zalriza.dkp.al.android.work.result.HttpWorkResult;

import java.io.File;
import java.io.PrintWriter;
import java.io.Serializable;

public class Worker extends Thread {

    protected TransBoxApplication application;
    protected Handler handler;

    public Worker(TransBoxApplication application, Handler handler) {
        this.application = application;
        this.handler = handler;
    }

    /**
     * Holds the message most recently built by any helper, whether or not it was delivered.
     */
    protected Message lastMessage = null;

    /**
     * Checks the string extra first, then the bytes extra, then the file path; if none of the
     * three is set, new File(null) throws NullPointerException.
     */
    public static final String readResultFromIntent(Intent intent) throws Exception {
        String stringResult = intent.getStringExtra("KEY_STRING_RESULT");
        if (stringResult != null) {
            return stringResult;
        }

        byte[] bytesResult = intent.getByteArrayExtra("KEY_BYTES_RESULT");
        if (bytesResult != null) {
            return new String(bytesResult, "UTF-8");
        }

        // The result was written to a file; read it and remove the file
        String fileResult = intent.getStringExtra("KEY_FILE_RESULT");
        File resultFile = new File(fileResult);
        byte[] resultBytes = FileUtil.readBytes(fileResult);
        String result = new String(resultBytes, "UTF-8");
        // The file is deleted only after its contents are decoded, so a read failure leaves it in
        // place.
        resultFile.delete();
        return result;
    }

    protected Message messageForRetry(Work0129WorkerParam param) {
        if (handler == null) return null;
        lastMessage = handler.obtainMessage(5, param);
        return lastMessage;
    }

    protected Message messageForResult(Serializable result) {
        if (handler == null) return null;
        lastMessage = handler.obtainMessage(0, result);
        return lastMessage;
    }

    // Writes the text to a file and sends the file path instead of the text
    protected Message messageForLargeText(String text) throws Exception {
        if (handler == null) return null;
        String tempFileName = application.getTransBoxAl().getStorageDir() + System.currentTimeMillis();
        PrintWriter pw = new PrintWriter(tempFileName);
        try {
            pw.print(text);
        } finally {
            pw.close();
        }
        lastMessage = handler.obtainMessage(3, tempFileName);
        return lastMessage;
    }

    protected Message messageForHttpResult(HttpWorkResult result) {
        if (handler == null) return null;
        // Checks run in order: an HTTP error first, then the server statuses that map to codes 2
        // and 4, and only then the status text. For example, a responseCode of 500 becomes "500"
        // in the HTTP problem string.
        if (result.isHttpError()) {
            int responseCode = result.responseCode;
            String stringId = String.valueOf(responseCode);
            String text = ResourceStringUtil.replacePlaceholder(getResources().getString(R.string.a_problem_happened_http), stringId);
            lastMessage = handler.obtainMessage(1, text);
            return lastMessage;
        }
        if (result.isWc01OrWc02()) {
            lastMessage = handler.obtainMessage(2);
            return lastMessage;
        }
        if (result.isWc04()) {
            lastMessage = handler.obtainMessage(4);
            return lastMessage;
        }
        if (result.isWc03()) {
            SessionTokenUpdateWorker.doNothing();
        }
        // result.status is looked up as a string resource name, so the shown text comes from the
        // app's resources when one matches.
        lastMessage = handler.obtainMessage(1, resolveStringResource(result.status));
        return lastMessage;
    }

    protected Message messageForException(Exception e) {
        if (handler == null) return null;
        try {
            String msg = e.toString();
            if (msg == null || msg.equals("")) {
                String text = ResourceStringUtil.replacePlaceholder(getResources().getString(R.string.a_problem_happened), e.toString());
                lastMessage = handler.obtainMessage(1, text);
                return lastMessage;
            }
            msg = msg.toLowerCase();
            // The text is lowercased first, so the match ignores case. It tests toString, which
            // starts with the exception's own class name, so a subclass such as
            // java.net.ConnectException gets the general text instead.
            if (msg.contains("java.net.socketexception")) {
                String text = ResourceStringUtil.replacePlaceholder(getResources().getString(R.string.a_problem_happened_http), "");
                lastMessage = handler.obtainMessage(1, text);
                return lastMessage;
            }
            String text = ResourceStringUtil.replacePlaceholder(getResources().getString(R.string.a_problem_happened), e.toString());
            lastMessage = handler.obtainMessage(1, text);
            return lastMessage;
        } catch (Exception e2) {
            String text = ResourceStringUtil.replacePlaceholder(getResources().getString(R.string.a_problem_happened), e.toString());
            lastMessage = handler.obtainMessage(1, text);
            return lastMessage;
        }
    }

    protected Message messageForOutOfMemory(OutOfMemoryError e) {
        if (handler == null) return null;
        String text = ResourceStringUtil.replacePlaceholder(getResources().getString(R.string.a_problem_happened_oom), "");
        lastMessage = handler.obtainMessage(1, text);
        return lastMessage;
    }

    /**
     * getIdentifier returns 0 for an unknown name and getString(0) throws, which is caught, so an
     * unknown identifier comes back unchanged; a found string gets the identifier put into its
     * placeholder.
     */
    protected String resolveStringResource(String identifier) {
        try {
            int id = getResources().getIdentifier(identifier, "string", getPackageName());
            String desc = getStringResource(id);
            if (desc != null) {
                return ResourceStringUtil.replacePlaceholder(desc, identifier);
            }
        } catch (Exception ignored) {
        }
        return identifier;
    }

    protected Resources getResources() {
        return application.getResources();
    }

    protected String getPackageName() {
        return application.getPackageName();
    }

    protected String getStringResource(int id) {
        return application.getString(id);
    }

    /**
     * Does nothing when there is no handler or no message, so callers can pass a helper's null
     * result straight in.
     */
    protected void deliver(Message msg) {
        if (handler == null) return;
        if (msg == null) return;
        handler.sendMessage(msg);
    }
}
