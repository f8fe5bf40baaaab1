package com.zalriza.dkp.al.android.work.request;

import com.zalriza.dkp.al.android.http.AlRequest;
import com.zalriza.dkp.al.android.util.StringUtil;
import java.io.UnsupportedEncodingException;

/**
 * A box's preview for a chat bubble. POST /al/box/preview
 */
public class Req0129 extends AlRequest {

    public Req0129() {
        super("/box/preview");
    }

    public Req0129 withNoticeParams(String keyB, String boxCode, String pkiId) throws UnsupportedEncodingException {
        addParam("keyB", StringUtil.orEmpty(keyB));
        addParam("boxCode", StringUtil.orEmpty(boxCode));
        addParam("pkiId", StringUtil.orEmpty(pkiId));
        return this;
    }
}
