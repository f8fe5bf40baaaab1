package com.zalriza.dkp.al.android.work.request;

import com.zalriza.dkp.al.android.http.AlRequest;
import com.zalriza.dkp.al.android.util.StringUtil;
import java.io.UnsupportedEncodingException;

/**
 * First-run registration of this install: returns install id and key C. POST /al/install/register
 */
public class Req002 extends AlRequest {

    public Req002() {
        super("/install/register");
    }

    public Req002 fillBoxInfo(int appCode, String appSecret) throws UnsupportedEncodingException {
        addParam("appCode", String.valueOf(appCode));
        addParam("appSecret", StringUtil.orEmpty(appSecret));
        return this;
    }
}
