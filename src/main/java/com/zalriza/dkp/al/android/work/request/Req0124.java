package com.zalriza.dkp.al.android.work.request;

import com.zalriza.dkp.al.android.http.AlRequest;
import com.zalriza.dkp.al.android.util.StringUtil;
import java.io.UnsupportedEncodingException;

/**
 * Changes the chat display name. POST /al/chat/name
 */
public class Req0124 extends AlRequest {

    public Req0124() {
        super("/chat/name");
    }

    public Req0124 withGroupUpdateParams(String keyB, String name, String uid, String value3, String value4, String value5, int appVersion) throws UnsupportedEncodingException {
        addParam("keyB", StringUtil.orEmpty(keyB));
        addParam("name", StringUtil.orEmpty(name));
        addParam("uid", StringUtil.orEmpty(uid));
        addParam("value3", StringUtil.orEmpty(value3));
        addParam("value4", StringUtil.orEmpty(value4));
        addParam("value5", StringUtil.orEmpty(value5));
        addParam("appVersion", String.valueOf(appVersion));
        return this;
    }
}
