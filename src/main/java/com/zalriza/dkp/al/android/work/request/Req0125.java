package com.zalriza.dkp.al.android.work.request;

import com.zalriza.dkp.al.android.http.AlRequest;
import com.zalriza.dkp.al.android.util.StringUtil;
import java.io.UnsupportedEncodingException;

/**
 * Turns the alarm on or off. POST /al/push/alarm
 */
public class Req0125 extends AlRequest {

    public Req0125() {
        super("/push/alarm");
    }

    public Req0125 withMemberParams(String keyB, String value, String sessionId, String authToken, String deviceId, int appVersion) throws UnsupportedEncodingException {
        addParam("keyB", StringUtil.orEmpty(keyB));
        addParam("value", StringUtil.orEmpty(value));
        addParam("sessionId", StringUtil.orEmpty(sessionId));
        addParam("authToken", StringUtil.orEmpty(authToken));
        addParam("deviceId", StringUtil.orEmpty(deviceId));
        addParam("appVersion", String.valueOf(appVersion));
        return this;
    }
}
