package com.zalriza.dkp.al.android.work.request;

import com.zalriza.dkp.al.android.http.AlRequest;
import com.zalriza.dkp.al.android.util.StringUtil;
import java.io.UnsupportedEncodingException;

/**
 * Hands a box's data key to a requester (wrapped with the requester's public key). POST /al/key/grant
 */
public class Req0A2 extends AlRequest {

    public Req0A2() {
        super("/key/grant");
    }

    public Req0A2 withProfileMediaParams(String keyB, String boxCode, long profileId, long pkiId, String wrappedKey, String sessionId, String authToken, String deviceId, int appVersion) throws UnsupportedEncodingException {
        addParam("keyB", StringUtil.orEmpty(keyB));
        addParam("boxCode", StringUtil.orEmpty(boxCode));
        addParam("profileId", String.valueOf(profileId));
        addParam("pkiId", String.valueOf(pkiId));
        addParam("wrappedKey", StringUtil.orEmpty(wrappedKey));
        addParam("sessionId", StringUtil.orEmpty(sessionId));
        addParam("authToken", StringUtil.orEmpty(authToken));
        addParam("deviceId", StringUtil.orEmpty(deviceId));
        addParam("appVersion", String.valueOf(appVersion));
        return this;
    }
}
