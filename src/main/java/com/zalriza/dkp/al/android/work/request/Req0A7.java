package com.zalriza.dkp.al.android.work.request;

import com.zalriza.dkp.al.android.http.AlRequest;
import com.zalriza.dkp.al.android.util.StringUtil;
import java.io.UnsupportedEncodingException;

/**
 * Looks up one value by key. POST /al/lookup
 */
public class Req0A7 extends AlRequest {

    public Req0A7() {
        super("/lookup");
    }

    public Req0A7 withParam(String key) throws UnsupportedEncodingException {
        addParam("key", StringUtil.orEmpty(key));
        return this;
    }
}
