package com.zalriza.dkp.al.android.work.request;

import com.zalriza.dkp.al.android.http.AlRequest;
import com.zalriza.dkp.al.android.util.StringUtil;
import java.io.UnsupportedEncodingException;

/**
 * Checks the verification code and hands out the account keys. POST /al/verify/confirm
 */
public class Req007 extends AlRequest {

    public Req007() {
        super("/verify/confirm");
    }

    public Req007 fillContactSync(String installId, String sequence, String code) throws UnsupportedEncodingException {
        addParam("installId", StringUtil.orEmpty(installId));
        addParam("sequence", StringUtil.orEmpty(sequence));
        addParam("code", StringUtil.orEmpty(code));
        return this;
    }
}
