package com.zalriza.dkp.al.android.work.request;

import com.zalriza.dkp.al.android.http.AlRequest;
import com.zalriza.dkp.al.android.util.StringUtil;
import java.io.UnsupportedEncodingException;

/**
 * Public keys of the users asking for a box's key. POST /al/key/requesters
 */
public class Req0A1 extends AlRequest {

    public Req0A1() {
        super("/key/requesters");
    }

    public Req0A1 withProfileUpdateParams(String keyB, String boxCode, String requestId) throws UnsupportedEncodingException {
        addParam("keyB", StringUtil.orEmpty(keyB));
        addParam("boxCode", StringUtil.orEmpty(boxCode));
        addParam("requestId", StringUtil.orEmpty(requestId));
        return this;
    }
}
