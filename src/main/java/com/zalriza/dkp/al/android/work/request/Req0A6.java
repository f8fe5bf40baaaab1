package com.zalriza.dkp.al.android.work.request;

import com.zalriza.dkp.al.android.http.AlRequest;
import com.zalriza.dkp.al.android.util.StringUtil;
import java.io.UnsupportedEncodingException;

/**
 * One page of the tips. POST /al/tips
 */
public class Req0A6 extends AlRequest {

    public Req0A6() {
        super("/tips");
    }

    public Req0A6 withPaymentParams(String country, long start, long end, int count, String language) throws UnsupportedEncodingException {
        addParam("country", StringUtil.orEmpty(country));
        addParam("start", String.valueOf(start));
        addParam("end", String.valueOf(end));
        addParam("count", String.valueOf(count));
        addParam("language", StringUtil.orEmpty(language));
        return this;
    }
}
