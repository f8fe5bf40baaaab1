package com.zalriza.dkp.al.android.work.request;

import com.zalriza.dkp.al.android.http.AlRequest;
import com.zalriza.dkp.al.android.util.StringUtil;
import java.io.UnsupportedEncodingException;

/**
 * One page of the key requests on a box. POST /al/key/requests
 */
public class Req00P extends AlRequest {

    public Req00P() {
        super("/key/requests");
    }

    public Req00P withRangeParams(String keyB, String boxCode, long from, long to, int count) throws UnsupportedEncodingException {
        addParam("keyB", StringUtil.orEmpty(keyB));
        addParam("boxCode", StringUtil.orEmpty(boxCode));
        addParam("from", String.valueOf(from));
        addParam("to", String.valueOf(to));
        addParam("count", String.valueOf(count));
        return this;
    }
}
