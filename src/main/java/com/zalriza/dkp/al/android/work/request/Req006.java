package com.zalriza.dkp.al.android.work.request;

import com.zalriza.dkp.al.android.http.AlRequest;
import com.zalriza.dkp.al.android.util.StringUtil;
import java.io.UnsupportedEncodingException;

/**
 * Asks for a phone verification code. POST /al/verify/request
 */
public class Req006 extends AlRequest {

    public Req006() {
        super("/verify/request");
    }

    public Req006 fillContactAdd(String installId, String countryCode, String number) throws UnsupportedEncodingException {
        addParam("installId", StringUtil.orEmpty(installId));
        addParam("countryCode", StringUtil.orEmpty(countryCode));
        addParam("number", StringUtil.orEmpty(number));
        return this;
    }
}
