package com.zalriza.dkp.al.android.work.request;

import com.zalriza.dkp.al.android.http.AlRequest;
import com.zalriza.dkp.al.android.util.StringUtil;
import java.io.UnsupportedEncodingException;

/**
 * One page of the FAQ. POST /al/faq
 */
public class Req0A4 extends AlRequest {

    public Req0A4() {
        super("/faq");
    }

    public Req0A4 withSessionParams(String country, long start, long end, int count, String language) throws UnsupportedEncodingException {
        addParam("country", StringUtil.orEmpty(country));
        addParam("start", String.valueOf(start));
        addParam("end", String.valueOf(end));
        addParam("count", String.valueOf(count));
        addParam("language", StringUtil.orEmpty(language));
        return this;
    }
}
