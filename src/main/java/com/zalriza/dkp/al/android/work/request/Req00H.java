package com.zalriza.dkp.al.android.work.request;

import com.zalriza.dkp.al.android.http.AlRequest;
import com.zalriza.dkp.al.android.util.StringUtil;
import java.io.UnsupportedEncodingException;

/**
 * Deletes the caller's own box. POST /al/box/delete
 */
public class Req00H extends AlRequest {

    public Req00H() {
        super("/box/delete");
    }

    public Req00H withItemKeys(String keyB, String boxCode, String pkiId) throws UnsupportedEncodingException {
        addParam("keyB", StringUtil.orEmpty(keyB));
        addParam("boxCode", StringUtil.orEmpty(boxCode));
        addParam("pkiId", StringUtil.orEmpty(pkiId));
        return this;
    }
}
