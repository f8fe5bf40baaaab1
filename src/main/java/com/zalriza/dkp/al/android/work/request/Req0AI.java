package com.zalriza.dkp.al.android.work.request;

import com.zalriza.dkp.al.android.http.AlRequest;
import com.zalriza.dkp.al.android.util.StringUtil;
import java.io.UnsupportedEncodingException;

/**
 * Stores an encrypted backup of the config; the code goes out by e-mail. POST /al/backup/create
 */
public class Req0AI extends AlRequest {

    public Req0AI() {
        super("/backup/create");
    }

    public Req0AI withRecordFields(String keyB, String email, String code, String secureData, String country, String language) throws UnsupportedEncodingException {
        addParam("keyB", StringUtil.orEmpty(keyB));
        addParam("email", StringUtil.orEmpty(email));
        addParam("code", StringUtil.orEmpty(code));
        addParam("secureData", StringUtil.orEmpty(secureData));
        addParam("country", StringUtil.orEmpty(country));
        addParam("language", StringUtil.orEmpty(language));
        return this;
    }
}
