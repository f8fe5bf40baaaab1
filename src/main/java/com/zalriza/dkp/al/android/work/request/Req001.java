package com.zalriza.dkp.al.android.work.request;

import com.zalriza.dkp.al.android.http.AlRequest;
import com.zalriza.dkp.al.android.util.StringUtil;
import java.io.UnsupportedEncodingException;

/**
 * Start-up status check of this install (force update, PIN, lock flags). POST /al/app/status
 */
public class Req001 extends AlRequest {

    public Req001() {
        super("/app/status");
    }

    public Req001 fillBoxCreate(int appCode, String appSecret, int appVersion, String installId, String country, String language, String keyA, String keyB, String publicKey) throws UnsupportedEncodingException {
        addParam("appCode", String.valueOf(appCode));
        addParam("appSecret", StringUtil.orEmpty(appSecret));
        addParam("appVersion", String.valueOf(appVersion));
        addParam("installId", StringUtil.orEmpty(installId));
        addParam("country", StringUtil.orEmpty(country));
        addParam("language", StringUtil.orEmpty(language));
        addParam("keyA", StringUtil.orEmpty(keyA));
        addParam("keyB", StringUtil.orEmpty(keyB));
        addParam("publicKey", StringUtil.orEmpty(publicKey));
        return this;
    }
}
