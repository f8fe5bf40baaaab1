/*
 * Sends a key string and a list of strings from Work0APWorkerParam through sendStringList and
 * posts one Message to the handler. The request also carries a freshly refreshed session token and
 * the Android id. The token is refreshed before the param is read, so a failed refresh ends the
 * run in the catch branch and no request is sent.
 */
package com.zalriza.dkp.al.android.transboxwork;

import android.os.Handler;
import android.os.Message;

import com.zalriza.dkp.al.android.TransBoxApplication;
import com.zalriza.dkp.al.android.core.TransBoxAl;
import com.zalriza.dkp.al.android.eversafe.EversafeUtil;
import com.zalriza.dkp.al.android.eversafe.SessionToken;
import com.zalriza.dkp.al.android.eversafe.SessionTokenUpdateWorker;
import com.zalriza.dkp.al.android.work.result.Work0APResult;

import java.io.Serializable;
import java.util.List;

public class Work0APWorker extends Worker {
    private Work0APWorkerParam param;

    public Work0APWorker(TransBoxApplication application, Handler handler, Work0APWorkerParam param) {
        super(application, handler);
        this.param = param;
    }

    @Override
    public void run() {
        Message message = null;

        try {
            TransBoxAl transBoxAl = application.getTransBoxAl();
            SessionToken token = new SessionTokenUpdateWorker().refreshToken(10055);
            String deviceId = EversafeUtil.getAndroidId();

            String contactToken = param.key;
            // The list is passed on as it is, without copying or checking; a null list from an
            // unset param reaches sendStringList as null.
            List<String> pubkeyTokens = param.keys;

            Work0APResult result = new Work0APResult();
            transBoxAl.sendStringList(result,contactToken,pubkeyTokens, token.sessionId, token.authToken, deviceId);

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
