package com.zalriza.dkp.al.android.work.request;

import com.zalriza.dkp.al.android.http.AlRequest;
import com.zalriza.dkp.al.android.util.StringUtil;
import java.io.UnsupportedEncodingException;

/**
 * Hands a contact's box share on (distribution). POST /al/contacts/share
 */
public class Req011 extends AlRequest {

    public Req011() {
        super("/contacts/share");
    }

    public Req011 withContactParams(String keyB, String value1, String value2, String value3, String value4, String value5, String value6, int appVersion, String country, String language) throws UnsupportedEncodingException {
        addParam("keyB", StringUtil.orEmpty(keyB));
        addParam("value1", StringUtil.orEmpty(value1));
        addParam("value2", StringUtil.orEmpty(value2));
        addParam("value3", StringUtil.orEmpty(value3));
        addParam("value4", StringUtil.orEmpty(value4));
        addParam("value5", StringUtil.orEmpty(value5));
        addParam("value6", StringUtil.orEmpty(value6));
        addParam("appVersion", String.valueOf(appVersion));
        addParam("country", StringUtil.orEmpty(country));
        addParam("language", StringUtil.orEmpty(language));
        return this;
    }
}
