package com.zalriza.dkp.al.android.work.request;

import com.zalriza.dkp.al.android.http.AlRequest;
import com.zalriza.dkp.al.android.util.StringUtil;
import java.io.UnsupportedEncodingException;

/**
 * Changes the own status message. POST /al/profile/message
 */
public class Req00Y extends AlRequest {

    public Req00Y() {
        super("/profile/message");
    }

    public Req00Y withForwardParams(String keyB, String message, String sessionId, String authToken, String deviceId, int appVersion) throws UnsupportedEncodingException {
        addParam("keyB", StringUtil.orEmpty(keyB));
        addParam("message", StringUtil.orEmpty(message));
        addParam("sessionId", StringUtil.orEmpty(sessionId));
        addParam("authToken", StringUtil.orEmpty(authToken));
        addParam("deviceId", StringUtil.orEmpty(deviceId));
        addParam("appVersion", String.valueOf(appVersion));
        return this;
    }
}
