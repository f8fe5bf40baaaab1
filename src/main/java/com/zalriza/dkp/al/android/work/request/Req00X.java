package com.zalriza.dkp.al.android.work.request;

import com.zalriza.dkp.al.android.http.AlRequest;
import com.zalriza.dkp.al.android.util.StringUtil;
import java.io.UnsupportedEncodingException;

/**
 * Changes the own name. POST /al/profile/name
 */
public class Req00X extends AlRequest {

    public Req00X() {
        super("/profile/name");
    }

    public Req00X withReplyParams(String keyB, String name, String sessionId, String authToken, String deviceId, int appVersion) throws UnsupportedEncodingException {
        addParam("keyB", StringUtil.orEmpty(keyB));
        addParam("name", StringUtil.orEmpty(name));
        addParam("sessionId", StringUtil.orEmpty(sessionId));
        addParam("authToken", StringUtil.orEmpty(authToken));
        addParam("deviceId", StringUtil.orEmpty(deviceId));
        addParam("appVersion", String.valueOf(appVersion));
        return this;
    }
}
