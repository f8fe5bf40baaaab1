package com.zalriza.dkp.al.android.work.request;

import com.zalriza.dkp.al.android.http.AlRequest;
import com.zalriza.dkp.al.android.util.StringUtil;
import java.io.UnsupportedEncodingException;

/**
 * Checks again whether this install's verification went through. POST /al/verify/check
 */
public class Req0072 extends AlRequest {

    public Req0072() {
        super("/verify/check");
    }

    public Req0072 fillContactTag(String installId) throws UnsupportedEncodingException {
        addParam("installId", StringUtil.orEmpty(installId));
        return this;
    }
}
