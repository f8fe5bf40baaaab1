package com.zalriza.dkp.al.android.work.request;

import com.zalriza.dkp.al.android.http.AlRequest;
import com.zalriza.dkp.al.android.util.StringUtil;
import java.io.UnsupportedEncodingException;

/**
 * Fetches another user's profile and photo. POST /al/profile/other
 */
public class Req00M extends AlRequest {

    public Req00M() {
        super("/profile/other");
    }

    public Req00M withParams(String keyB, String targetKeyB) throws UnsupportedEncodingException {
        addParam("keyB", StringUtil.orEmpty(keyB));
        addParam("targetKeyB", StringUtil.orEmpty(targetKeyB));
        return this;
    }
}
