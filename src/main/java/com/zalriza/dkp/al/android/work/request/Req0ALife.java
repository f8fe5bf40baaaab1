package com.zalriza.dkp.al.android.work.request;

import com.zalriza.dkp.al.android.http.AlRequest;
import com.zalriza.dkp.al.android.util.StringUtil;
import java.io.UnsupportedEncodingException;

/**
 * Sets a box's lifetime and alarm. POST /al/box/lifetime
 */
public class Req0ALife extends AlRequest {

    public Req0ALife() {
        super("/box/lifetime");
    }

    public Req0ALife withLifeFields(String keyB, String boxCode, String periodCode, String alarmFlag, String sessionId, String authToken, String deviceId, int appVersion) throws UnsupportedEncodingException {
        addParam("keyB", StringUtil.orEmpty(keyB));
        addParam("boxCode", StringUtil.orEmpty(boxCode));
        addParam("periodCode", StringUtil.orEmpty(periodCode));
        addParam("alarmFlag", StringUtil.orEmpty(alarmFlag));
        addParam("sessionId", StringUtil.orEmpty(sessionId));
        addParam("authToken", StringUtil.orEmpty(authToken));
        addParam("deviceId", StringUtil.orEmpty(deviceId));
        addParam("appVersion", String.valueOf(appVersion));
        return this;
    }
}
