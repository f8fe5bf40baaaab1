package com.zalriza.dkp.al.android.work.request;

import com.zalriza.dkp.al.android.http.AlRequest;
import com.zalriza.dkp.al.android.util.StringUtil;
import java.io.UnsupportedEncodingException;

/**
 * Locale and region information. POST /al/locale
 */
public class Req00G extends AlRequest {

    public Req00G() {
        super("/locale");
    }

    public Req00G withParams(String country, String language) throws UnsupportedEncodingException {
        addParam("country", StringUtil.orEmpty(country));
        addParam("language", StringUtil.orEmpty(language));
        return this;
    }
}
