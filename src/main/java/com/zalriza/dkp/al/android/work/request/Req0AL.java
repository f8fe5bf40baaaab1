package com.zalriza.dkp.al.android.work.request;

import com.zalriza.dkp.al.android.http.AlRequest;
import com.zalriza.dkp.al.android.util.StringUtil;
import java.io.UnsupportedEncodingException;

/**
 * Logs that a box was opened. POST /al/box/opened
 */
public class Req0AL extends AlRequest {

    public Req0AL() {
        super("/box/opened");
    }

    public Req0AL withParams(String keyB, String boxCode) throws UnsupportedEncodingException {
        addParam("keyB", StringUtil.orEmpty(keyB));
        addParam("boxCode", StringUtil.orEmpty(boxCode));
        return this;
    }
}
