package com.zalriza.dkp.al.android.work.request;

import com.zalriza.dkp.al.android.http.AlRequest;
import com.zalriza.dkp.al.android.util.StringUtil;
import java.io.UnsupportedEncodingException;

/**
 * Registers the push token for chat. POST /al/push/chat-token
 */
public class Req0AB extends AlRequest {

    public Req0AB() {
        super("/push/chat-token");
    }

    public Req0AB withParams(String keyB, String token) throws UnsupportedEncodingException {
        addParam("keyB", StringUtil.orEmpty(keyB));
        addParam("token", StringUtil.orEmpty(token));
        return this;
    }
}
