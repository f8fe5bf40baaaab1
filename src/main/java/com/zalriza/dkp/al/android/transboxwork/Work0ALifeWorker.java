/*
 * Sends a life-info request built from the three param strings, a fresh session token and the
 * Android id, then posts the outcome through deliver. The steps run in order: fetch the private
 * key, refresh the token, make the request. A throw at any step skips the rest and becomes an
 * exception message.
 */
package com.zalriza.dkp.al.android.transboxwork;

import android.os.Handler;
import android.os.Message;

import com.zalriza.dkp.al.android.TransBoxApplication;
import com.zalriza.dkp.al.android.core.TransBoxAl;
import com.zalriza.dkp.al.android.eversafe.EversafeUtil;
import com.zalriza.dkp.al.android.eversafe.SessionToken;
import com.zalriza.dkp.al.android.eversafe.SessionTokenUpdateWorker;
import com.zalriza.dkp.al.android.work.result.Work0ALifeResult;

import java.io.Serializable;

public class Work0ALifeWorker extends Worker {
    private Work0ALifeWorkerParam param;

    public Work0ALifeWorker(TransBoxApplication application, Handler handler, Work0ALifeWorkerParam param) {
        super(application, handler);
        this.param = param;
    }

    @Override
    public void run() {
        Message message = null;

        try {

            // The param fields are used under other names: transBoxCode as type, periodCode as
            // setting and alarmFlag as geo, passed in that order to sendLifeInfo.
            String type = param.transBoxCode;
            String setting = param.periodCode;
            String geo = param.alarmFlag;

            TransBoxAl transBoxAl = application.getTransBoxAl();

            transBoxAl.getPki().getPrivateKey();

            // Supplies the sessionId and authToken that sendLifeInfo needs; a failure here is
            // caught below and no request is sent.
            SessionToken token = new SessionTokenUpdateWorker().refreshToken(10060);
            String deviceId = EversafeUtil.getAndroidId();


            Work0ALifeResult result = new Work0ALifeResult();
            transBoxAl.sendLifeInfo(result, type, setting, geo, token.sessionId, token.authToken, deviceId);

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
