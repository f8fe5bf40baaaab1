package com.zalriza.dkp.al.android.work.request;

import com.zalriza.dkp.al.android.http.AlRequest;
import com.zalriza.dkp.al.android.util.StringUtil;
import java.io.UnsupportedEncodingException;

/**
 * Re-uploads the account's keys and public key. POST /al/account/keys
 */
public class Req0AF extends AlRequest {

    public Req0AF() {
        super("/account/keys");
    }

    public Req0AF withAccountFields(String keyB, String keyC, String installId, String publicKey, String keyA) throws UnsupportedEncodingException {
        addParam("keyB", StringUtil.orEmpty(keyB));
        addParam("keyC", StringUtil.orEmpty(keyC));
        addParam("installId", StringUtil.orEmpty(installId));
        addParam("publicKey", StringUtil.orEmpty(publicKey));
        addParam("keyA", StringUtil.orEmpty(keyA));
        return this;
    }
}
