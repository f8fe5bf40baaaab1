package com.zalriza.dkp.al.android.work.request;

import com.zalriza.dkp.al.android.http.AlRequest;
import com.zalriza.dkp.al.android.util.StringUtil;
import java.io.UnsupportedEncodingException;

/**
 * One page of the notices. POST /al/notices
 */
public class Req0A8 extends AlRequest {

    public Req0A8() {
        super("/notices");
    }

    public Req0A8 withRefundParams(String country, long start, long end, int count, String language) throws UnsupportedEncodingException {
        addParam("country", StringUtil.orEmpty(country));
        addParam("start", String.valueOf(start));
        addParam("end", String.valueOf(end));
        addParam("count", String.valueOf(count));
        addParam("language", StringUtil.orEmpty(language));
        return this;
    }
}
