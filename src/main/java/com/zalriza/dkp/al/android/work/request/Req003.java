package com.zalriza.dkp.al.android.work.request;

import com.zalriza.dkp.al.android.http.AlRequest;
import com.zalriza.dkp.al.android.util.StringUtil;
import java.io.UnsupportedEncodingException;

/**
 * Region check before sign-up. POST /al/region/check
 */
public class Req003 extends AlRequest {

    public Req003() {
        super("/region/check");
    }

    public Req003 fillAccountSetup(String installId, String country, String language) throws UnsupportedEncodingException {
        addParam("installId", StringUtil.orEmpty(installId));
        addParam("country", StringUtil.orEmpty(country));
        addParam("language", StringUtil.orEmpty(language));
        return this;
    }
}
