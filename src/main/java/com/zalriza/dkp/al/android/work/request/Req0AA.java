package com.zalriza.dkp.al.android.work.request;

import com.zalriza.dkp.al.android.http.AlRequest;
import com.zalriza.dkp.al.android.util.StringUtil;
import java.io.UnsupportedEncodingException;

/**
 * Registers the push (FCM) token. POST /al/push/token
 */
public class Req0AA extends AlRequest {

    public Req0AA() {
        super("/push/token");
    }

    public Req0AA withParams(String keyB, String token) throws UnsupportedEncodingException {
        addParam("keyB", StringUtil.orEmpty(keyB));
        addParam("token", StringUtil.orEmpty(token));
        return this;
    }
}
