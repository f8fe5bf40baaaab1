package com.zalriza.dkp.al.android.work.request;

import com.zalriza.dkp.al.android.http.AlRequest;
import com.zalriza.dkp.al.android.util.StringUtil;
import java.io.UnsupportedEncodingException;

/**
 * One page of the caller's boxes (my boxes / all boxes). POST /al/box/list
 */
public class Req00L extends AlRequest {

    public Req00L() {
        super("/box/list");
    }

    public Req00L withLockParams(String keyB, int kind, long startId, long endId, int count, String sessionId, String authToken, String deviceId, boolean backwards, String country, String language, int appCode, String appSecret, int appVersion, int mode) throws UnsupportedEncodingException {
        addParam("keyB", StringUtil.orEmpty(keyB));
        addParam("kind", String.valueOf(kind));
        addParam("startId", String.valueOf(startId));
        addParam("endId", String.valueOf(endId));
        addParam("count", String.valueOf(count));
        addParam("sessionId", StringUtil.orEmpty(sessionId));
        addParam("authToken", StringUtil.orEmpty(authToken));
        addParam("deviceId", StringUtil.orEmpty(deviceId));
        addParam("backwards", String.valueOf(backwards));
        addParam("country", StringUtil.orEmpty(country));
        addParam("language", StringUtil.orEmpty(language));
        addParam("appCode", String.valueOf(appCode));
        addParam("appSecret", StringUtil.orEmpty(appSecret));
        addParam("appVersion", String.valueOf(appVersion));
        addParam("mode", String.valueOf(mode));
        return this;
    }
}
