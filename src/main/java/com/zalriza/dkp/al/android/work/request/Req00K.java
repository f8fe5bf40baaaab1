package com.zalriza.dkp.al.android.work.request;

import com.zalriza.dkp.al.android.http.AlRequest;
import com.zalriza.dkp.al.android.util.StringUtil;
import java.io.UnsupportedEncodingException;

/**
 * Looks up a box's general information by its code. POST /al/box/info
 */
public class Req00K extends AlRequest {

    public Req00K() {
        super("/box/info");
    }

    public Req00K withDetailParams(String keyB, String boxCode, String pkiId, String version, String factory, String serial, String checksum, String extra) throws UnsupportedEncodingException {
        addParam("keyB", StringUtil.orEmpty(keyB));
        addParam("boxCode", StringUtil.orEmpty(boxCode));
        addParam("pkiId", StringUtil.orEmpty(pkiId));
        addParam("version", StringUtil.orEmpty(version));
        addParam("factory", StringUtil.orEmpty(factory));
        addParam("serial", StringUtil.orEmpty(serial));
        addParam("checksum", StringUtil.orEmpty(checksum));
        addParam("extra", StringUtil.orEmpty(extra));
        return this;
    }
}
