package com.zalriza.dkp.al.android.work.request;

import com.zalriza.dkp.al.android.http.AlRequest;
import com.zalriza.dkp.al.android.util.StringUtil;
import java.io.UnsupportedEncodingException;

/**
 * Fetches a stored backup with the e-mailed code. POST /al/backup/restore
 */
public class Req0AJ extends AlRequest {

    public Req0AJ() {
        super("/backup/restore");
    }

    public Req0AJ withCommentFields(String keyB, String requestCode, String requestDummy) throws UnsupportedEncodingException {
        addParam("keyB", StringUtil.orEmpty(keyB));
        addParam("requestCode", StringUtil.orEmpty(requestCode));
        addParam("requestDummy", StringUtil.orEmpty(requestDummy));
        return this;
    }
}
