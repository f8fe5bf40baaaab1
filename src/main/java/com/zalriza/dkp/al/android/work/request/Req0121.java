package com.zalriza.dkp.al.android.work.request;

import com.zalriza.dkp.al.android.http.AlRequest;
import com.zalriza.dkp.al.android.util.StringUtil;
import java.io.UnsupportedEncodingException;

/**
 * Issues a chat sign-in token (and takes a chat login error report). POST /al/chat/token
 */
public class Req0121 extends AlRequest {

    public Req0121() {
        super("/chat/token");
    }

    public Req0121 withGroupParams(String keyB, String chatToken, String errorCode, String value3, String value4, String value5, int appVersion) throws UnsupportedEncodingException {
        addParam("keyB", StringUtil.orEmpty(keyB));
        addParam("chatToken", StringUtil.orEmpty(chatToken));
        addParam("errorCode", StringUtil.orEmpty(errorCode));
        addParam("value3", StringUtil.orEmpty(value3));
        addParam("value4", StringUtil.orEmpty(value4));
        addParam("value5", StringUtil.orEmpty(value5));
        addParam("appVersion", String.valueOf(appVersion));
        return this;
    }
}
