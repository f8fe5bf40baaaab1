package com.zalriza.dkp.al.android.work.request;

import com.zalriza.dkp.al.android.http.AlRequest;
import com.zalriza.dkp.al.android.util.StringUtil;
import java.io.UnsupportedEncodingException;

/**
 * One page of the alarm timeline. POST /al/alarm/timeline
 */
public class Req0AD extends AlRequest {

    public Req0AD() {
        super("/alarm/timeline");
    }

    public Req0AD withChunkInfo(String keyB, long start, long end, int count) throws UnsupportedEncodingException {
        addParam("keyB", StringUtil.orEmpty(keyB));
        addParam("start", String.valueOf(start));
        addParam("end", String.valueOf(end));
        addParam("count", String.valueOf(count));
        return this;
    }
}
