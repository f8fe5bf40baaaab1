package com.zalriza.dkp.al.android.work.request;

import com.zalriza.dkp.al.android.http.AlRequest;
import com.zalriza.dkp.al.android.util.StringUtil;
import java.io.UnsupportedEncodingException;

/**
 * Asks for a verification code for a new phone number (signed in). POST /al/verify/change/request
 */
public class Req0061 extends AlRequest {

    public Req0061() {
        super("/verify/change/request");
    }

    public Req0061 fillContactRemove(String keyB, String countryCode, String number) throws UnsupportedEncodingException {
        addParam("keyB", StringUtil.orEmpty(keyB));
        addParam("countryCode", StringUtil.orEmpty(countryCode));
        addParam("number", StringUtil.orEmpty(number));
        return this;
    }
}
