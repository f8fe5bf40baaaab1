package com.zalriza.dkp.al.android.work.request;

import com.zalriza.dkp.al.android.http.AlRequest;
import com.zalriza.dkp.al.android.util.StringUtil;
import java.io.UnsupportedEncodingException;

/**
 * Pauses push messages to this push token. POST /al/push/pause
 */
public class Req0AB extends AlRequest {

    public Req0AB() {
        super("/push/pause");
    }

    public Req0AB withParams(String keyB, String token) throws UnsupportedEncodingException {
        addParam("keyB", StringUtil.orEmpty(keyB));
        addParam("token", StringUtil.orEmpty(token));
        return this;
    }
}
