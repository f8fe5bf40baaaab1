package com.zalriza.dkp.al.android.work.request;

import com.zalriza.dkp.al.android.http.AlRequest;
import com.zalriza.dkp.al.android.util.StringUtil;
import java.io.UnsupportedEncodingException;

/**
 * Marks a timeline event as read. POST /al/alarm/read
 */
public class Req0AE extends AlRequest {

    public Req0AE() {
        super("/alarm/read");
    }

    public Req0AE withFileId(String keyB, long eventId) throws UnsupportedEncodingException {
        addParam("keyB", StringUtil.orEmpty(keyB));
        addParam("eventId", String.valueOf(eventId));
        return this;
    }
}
