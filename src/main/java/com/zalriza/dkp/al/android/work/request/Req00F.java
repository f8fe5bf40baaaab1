package com.zalriza.dkp.al.android.work.request;

import com.zalriza.dkp.al.android.http.AlRequest;
import com.zalriza.dkp.al.android.util.StringUtil;
import java.io.UnsupportedEncodingException;

/**
 * Sends a 1:1 inquiry (feedback). POST /al/feedback
 */
public class Req00F extends AlRequest {

    public Req00F() {
        super("/feedback");
    }

    public Req00F withQueryParams(String keyB, String type, String content) throws UnsupportedEncodingException {
        addParam("keyB", StringUtil.orEmpty(keyB));
        addParam("type", StringUtil.orEmpty(type));
        addParam("content", StringUtil.orEmpty(content));
        return this;
    }
}
