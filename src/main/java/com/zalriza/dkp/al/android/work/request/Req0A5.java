package com.zalriza.dkp.al.android.work.request;

import com.zalriza.dkp.al.android.http.AlRequest;
import com.zalriza.dkp.al.android.util.StringUtil;
import java.io.UnsupportedEncodingException;

/**
 * Session value of an account. POST /al/session
 */
public class Req0A5 extends AlRequest {

    public Req0A5() {
        super("/session");
    }

    public Req0A5 withParam(String keyA) throws UnsupportedEncodingException {
        addParam("keyA", StringUtil.orEmpty(keyA));
        return this;
    }
}
