package com.zalriza.dkp.al.android.work.request;

import com.zalriza.dkp.al.android.http.AlRequest;
import com.zalriza.dkp.al.android.util.StringUtil;
import java.io.UnsupportedEncodingException;

/**
 * Resumes push messages to this push token. POST /al/push/resume
 */
public class Req0AC extends AlRequest {

    public Req0AC() {
        super("/push/resume");
    }

    public Req0AC withParams(String keyB, String token) throws UnsupportedEncodingException {
        addParam("keyB", StringUtil.orEmpty(keyB));
        addParam("token", StringUtil.orEmpty(token));
        return this;
    }
}
