package com.zalriza.dkp.al.android.work.request;

import com.zalriza.dkp.al.android.http.AlRequest;
import com.zalriza.dkp.al.android.util.StringUtil;
import java.io.UnsupportedEncodingException;

/**
 * A box's data key wrapped for the caller. POST /al/key/get
 */
public class Req0A0 extends AlRequest {

    public Req0A0() {
        super("/key/get");
    }

    public Req0A0 withProfileParams(String keyB, String boxCode, String pkiId) throws UnsupportedEncodingException {
        addParam("keyB", StringUtil.orEmpty(keyB));
        addParam("boxCode", StringUtil.orEmpty(boxCode));
        addParam("pkiId", StringUtil.orEmpty(pkiId));
        return this;
    }
}
