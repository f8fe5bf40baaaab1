package com.zalriza.dkp.al.android.work.request;

import com.zalriza.dkp.al.android.http.AlRequest;
import com.zalriza.dkp.al.android.util.StringUtil;
import java.io.UnsupportedEncodingException;

/**
 * Registers a new public key; returns its PKI id. POST /al/pki/register
 */
public class Req00A extends AlRequest {

    public Req00A() {
        super("/pki/register");
    }

    public Req00A fillBoxRename(String keyB, String publicKey, int attempt) throws UnsupportedEncodingException {
        addParam("keyB", StringUtil.orEmpty(keyB));
        addParam("publicKey", StringUtil.orEmpty(publicKey));
        addParam("attempt", String.valueOf(attempt));
        return this;
    }
}
