package com.zalriza.dkp.al.android.work.request;

import com.zalriza.dkp.al.android.http.AlRequest;
import com.zalriza.dkp.al.android.util.StringUtil;
import java.io.UnsupportedEncodingException;

/**
 * Asks whether the server knows this install's public key. POST /al/pki/check
 */
public class Req009 extends AlRequest {

    public Req009() {
        super("/pki/check");
    }

    public Req009 withParams(String keyB, String publicKey) throws UnsupportedEncodingException {
        addParam("keyB", StringUtil.orEmpty(keyB));
        addParam("publicKey", StringUtil.orEmpty(publicKey));
        return this;
    }
}
