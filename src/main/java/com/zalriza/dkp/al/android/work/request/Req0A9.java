package com.zalriza.dkp.al.android.work.request;

import com.zalriza.dkp.al.android.http.AlRequest;
import com.zalriza.dkp.al.android.util.StringUtil;
import java.io.UnsupportedEncodingException;

/**
 * Detail of one FAQ, tip or notice entry. POST /al/detail
 */
public class Req0A9 extends AlRequest {

    public Req0A9() {
        super("/detail");
    }

    public Req0A9 withParams(String key, String keyB) throws UnsupportedEncodingException {
        addParam("key", StringUtil.orEmpty(key));
        addParam("keyB", StringUtil.orEmpty(keyB));
        return this;
    }
}
