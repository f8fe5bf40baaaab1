package com.zalriza.dkp.al.android.work.request;

import com.zalriza.dkp.al.android.http.AlRequest;
import com.zalriza.dkp.al.android.util.StringUtil;
import java.io.UnsupportedEncodingException;

/**
 * Fetches the caller's own profile. POST /al/profile/own
 */
public class Req00J extends AlRequest {

    public Req00J() {
        super("/profile/own");
    }

    public Req00J withParams(String keyB, String photoSize) throws UnsupportedEncodingException {
        addParam("keyB", StringUtil.orEmpty(keyB));
        addParam("photoSize", StringUtil.orEmpty(photoSize));
        return this;
    }
}
