package com.zalriza.dkp.al.android.work.request;

import com.zalriza.dkp.al.android.http.AlRequest;
import com.zalriza.dkp.al.android.util.StringUtil;
import java.io.UnsupportedEncodingException;

/**
 * Reports a box. POST /al/box/report
 */
public class Req00Z extends AlRequest {

    public Req00Z() {
        super("/box/report");
    }

    public Req00Z withParams(String keyB, String boxCode) throws UnsupportedEncodingException {
        addParam("keyB", StringUtil.orEmpty(keyB));
        addParam("boxCode", StringUtil.orEmpty(boxCode));
        return this;
    }
}
