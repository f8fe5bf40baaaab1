package com.zalriza.dkp.al.android.work.request;

import com.zalriza.dkp.al.android.http.AlRequest;
import com.zalriza.dkp.al.android.util.StringUtil;
import java.io.UnsupportedEncodingException;

/**
 * Registers the push token variant. POST /al/push/device-token
 */
public class Req0AC extends AlRequest {

    public Req0AC() {
        super("/push/device-token");
    }

    public Req0AC withParams(String keyB, String token) throws UnsupportedEncodingException {
        addParam("keyB", StringUtil.orEmpty(keyB));
        addParam("token", StringUtil.orEmpty(token));
        return this;
    }
}
