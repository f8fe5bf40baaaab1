package com.zalriza.dkp.al.android.work.request;

import com.zalriza.dkp.al.android.http.AlRequest;
import com.zalriza.dkp.al.android.util.StringUtil;
import java.io.UnsupportedEncodingException;

/**
 * One page of the public boxes. POST /al/box/public/list
 */
public class Req0Q0 extends AlRequest {

    public Req0Q0() {
        super("/box/public/list");
    }

    public Req0Q0 withProgressInfo(String keyB, long start, long end, int count) throws UnsupportedEncodingException {
        addParam("keyB", StringUtil.orEmpty(keyB));
        addParam("start", String.valueOf(start));
        addParam("end", String.valueOf(end));
        addParam("count", String.valueOf(count));
        return this;
    }
}
