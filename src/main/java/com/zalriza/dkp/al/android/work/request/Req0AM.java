package com.zalriza.dkp.al.android.work.request;

import com.zalriza.dkp.al.android.http.AlRequest;
import com.zalriza.dkp.al.android.util.StringUtil;
import java.io.UnsupportedEncodingException;

/**
 * Status and badge check. POST /al/status
 */
public class Req0AM extends AlRequest {

    public Req0AM() {
        super("/status");
    }

    public Req0AM withReorderedFields(String keyB, String country, String language) throws UnsupportedEncodingException {
        addParam("keyB", StringUtil.orEmpty(keyB));
        addParam("country", StringUtil.orEmpty(country));
        addParam("language", StringUtil.orEmpty(language));
        return this;
    }
}
