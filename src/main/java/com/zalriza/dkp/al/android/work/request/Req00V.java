package com.zalriza.dkp.al.android.work.request;

import com.zalriza.dkp.al.android.http.AlRequest;
import com.zalriza.dkp.al.android.util.StringUtil;
import java.io.UnsupportedEncodingException;

/**
 * Settings screen: latest version, notice and flags. POST /al/settings/info
 */
public class Req00V extends AlRequest {

    public Req00V() {
        super("/settings/info");
    }

    public Req00V withUploadParams(String keyB, int appCode, String appSecret, int appVersion, String country, String language) throws UnsupportedEncodingException {
        addParam("keyB", StringUtil.orEmpty(keyB));
        addParam("appCode", String.valueOf(appCode));
        addParam("appSecret", StringUtil.orEmpty(appSecret));
        addParam("appVersion", String.valueOf(appVersion));
        addParam("country", StringUtil.orEmpty(country));
        addParam("language", StringUtil.orEmpty(language));
        return this;
    }
}
