package com.zalriza.dkp.al.android.work.request;

import com.zalriza.dkp.al.android.http.AlRequest;
import com.zalriza.dkp.al.android.util.StringUtil;
import java.io.UnsupportedEncodingException;

/**
 * A box's key owners. POST /al/box/owners
 */
public class Req0AN extends AlRequest {

    public Req0AN() {
        super("/box/owners");
    }

    public Req0AN withParams(String keyB, String boxCode) throws UnsupportedEncodingException {
        addParam("keyB", StringUtil.orEmpty(keyB));
        addParam("boxCode", StringUtil.orEmpty(boxCode));
        return this;
    }
}
