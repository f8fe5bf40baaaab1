package com.zalriza.dkp.al.android.work.request;

import com.zalriza.dkp.al.android.http.AlRequest;
import com.zalriza.dkp.al.android.util.StringUtil;
import java.io.UnsupportedEncodingException;

/**
 * Turns a box's public flag on or off. POST /al/box/public
 */
public class Req0Q1 extends AlRequest {

    public Req0Q1() {
        super("/box/public");
    }

    public Req0Q1 withSixFields(String keyB, String boxCode, String pkiId, String flag, String deviceId, String language) throws UnsupportedEncodingException {
        addParam("keyB", StringUtil.orEmpty(keyB));
        addParam("boxCode", StringUtil.orEmpty(boxCode));
        addParam("pkiId", StringUtil.orEmpty(pkiId));
        addParam("flag", StringUtil.orEmpty(flag));
        addParam("deviceId", StringUtil.orEmpty(deviceId));
        addParam("language", StringUtil.orEmpty(language));
        return this;
    }
}
