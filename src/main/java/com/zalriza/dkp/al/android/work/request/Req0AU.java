package com.zalriza.dkp.al.android.work.request;

import com.zalriza.dkp.al.android.http.AlRequest;
import com.zalriza.dkp.al.android.util.StringUtil;
import java.io.UnsupportedEncodingException;

/**
 * New events since the last poll. POST /al/alarm/poll
 */
public class Req0AU extends AlRequest {

    public Req0AU() {
        super("/alarm/poll");
    }

    public Req0AU withParams(String keyB, String pagerType) throws UnsupportedEncodingException {
        addParam("keyB", StringUtil.orEmpty(keyB));
        addParam("pagerType", StringUtil.orEmpty(pagerType));
        return this;
    }
}
