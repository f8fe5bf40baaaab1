package com.zalriza.dkp.al.android.work.request;

import com.zalriza.dkp.al.android.http.AlRequest;
import com.zalriza.dkp.al.android.util.StringUtil;
import java.io.UnsupportedEncodingException;

/**
 * Reports boxes received in a chat session. POST /al/chat/received
 */
public class Req0128 extends AlRequest {

    public Req0128() {
        super("/chat/received");
    }

    public Req0128 withLeaveParams(String keyB, String sessionKey, String value2, String value3, String value4, int appVersion) throws UnsupportedEncodingException {
        addParam("keyB", StringUtil.orEmpty(keyB));
        addParam("sessionKey", StringUtil.orEmpty(sessionKey));
        addParam("value2", StringUtil.orEmpty(value2));
        addParam("value3", StringUtil.orEmpty(value3));
        addParam("value4", StringUtil.orEmpty(value4));
        addParam("appVersion", String.valueOf(appVersion));
        return this;
    }
}
