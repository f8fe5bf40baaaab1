package com.zalriza.dkp.al.android.work.request;

import com.zalriza.dkp.al.android.http.AlRequest;
import com.zalriza.dkp.al.android.util.StringUtil;
import java.io.UnsupportedEncodingException;

/**
 * Takes a received box out of the caller's All boxes list (SC009's delete). POST /al/box/drop
 */
public class Req0AL extends AlRequest {

    public Req0AL() {
        super("/box/drop");
    }

    public Req0AL withParams(String keyB, String boxCode) throws UnsupportedEncodingException {
        addParam("keyB", StringUtil.orEmpty(keyB));
        addParam("boxCode", StringUtil.orEmpty(boxCode));
        return this;
    }
}
