package com.zalriza.dkp.al.android.work.request;

import com.zalriza.dkp.al.android.http.AlRequest;
import com.zalriza.dkp.al.android.util.StringUtil;
import java.io.UnsupportedEncodingException;

/**
 * One page of a box's unboxing history. POST /al/box/unboxing
 */
public class Req00O extends AlRequest {

    public Req00O() {
        super("/box/unboxing");
    }

    public Req00O withTimeParams(String keyB, String boxCode, long from, long to, String count) throws UnsupportedEncodingException {
        addParam("keyB", StringUtil.orEmpty(keyB));
        addParam("boxCode", StringUtil.orEmpty(boxCode));
        addParam("from", String.valueOf(from));
        addParam("to", String.valueOf(to));
        addParam("count", StringUtil.orEmpty(count));
        return this;
    }
}
