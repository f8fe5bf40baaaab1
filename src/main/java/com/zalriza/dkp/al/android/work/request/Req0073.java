package com.zalriza.dkp.al.android.work.request;

import com.zalriza.dkp.al.android.http.AlRequest;
import com.zalriza.dkp.al.android.util.StringUtil;
import java.io.UnsupportedEncodingException;

/**
 * Checks the code for a phone number change and hands out the new keys. POST /al/verify/change/confirm
 */
public class Req0073 extends AlRequest {

    public Req0073() {
        super("/verify/change/confirm");
    }

    public Req0073 fillContactUpdate(String keyB, String sequence, String code) throws UnsupportedEncodingException {
        addParam("keyB", StringUtil.orEmpty(keyB));
        addParam("sequence", StringUtil.orEmpty(sequence));
        addParam("code", StringUtil.orEmpty(code));
        return this;
    }
}
