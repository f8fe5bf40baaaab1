package com.zalriza.dkp.al.android.work.request;

import com.zalriza.dkp.al.android.http.AlRequest;
import com.zalriza.dkp.al.android.util.StringUtil;
import java.io.UnsupportedEncodingException;

/**
 * Backup status of the account. POST /al/backup/status
 */
public class Req0AH extends AlRequest {

    public Req0AH() {
        super("/backup/status");
    }

    public Req0AH withParam(String keyB) throws UnsupportedEncodingException {
        addParam("keyB", StringUtil.orEmpty(keyB));
        return this;
    }
}
