package com.zalriza.dkp.al.android.work.request;

import com.zalriza.dkp.al.android.http.AlRequest;
import com.zalriza.dkp.al.android.util.StringUtil;
import java.io.UnsupportedEncodingException;

/**
 * Submits the phone number of this install. POST /al/account/phone
 */
public class Req004 extends AlRequest {

    public Req004() {
        super("/account/phone");
    }

    public Req004 fillAccountUpdate(String installId, String countryIso, String number) throws UnsupportedEncodingException {
        addParam("installId", StringUtil.orEmpty(installId));
        addParam("countryIso", StringUtil.orEmpty(countryIso));
        addParam("number", StringUtil.orEmpty(number));
        return this;
    }
}
