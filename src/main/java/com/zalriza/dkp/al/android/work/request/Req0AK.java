package com.zalriza.dkp.al.android.work.request;

import com.zalriza.dkp.al.android.http.AlRequest;
import com.zalriza.dkp.al.android.util.StringUtil;
import java.io.UnsupportedEncodingException;

/**
 * Moves the account to the restored keys. POST /al/backup/move
 */
public class Req0AK extends AlRequest {

    public Req0AK() {
        super("/backup/move");
    }

    public Req0AK withShareFields(String currentKeyB, String targetKeyB, String requestCode) throws UnsupportedEncodingException {
        addParam("currentKeyB", StringUtil.orEmpty(currentKeyB));
        addParam("targetKeyB", StringUtil.orEmpty(targetKeyB));
        addParam("requestCode", StringUtil.orEmpty(requestCode));
        return this;
    }
}
