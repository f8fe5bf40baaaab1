package com.zalriza.dkp.al.android.work.request;

import com.zalriza.dkp.al.android.http.AlRequest;
import com.zalriza.dkp.al.android.util.StringUtil;
import java.io.UnsupportedEncodingException;

/**
 * Changes the own profile photo. POST /al/profile/photo
 */
public class Req00W extends AlRequest {

    public Req00W() {
        super("/profile/photo");
    }

    public Req00W withSendParams(String keyB, String photo, String sessionId, String authToken, String deviceId, int appVersion) throws UnsupportedEncodingException {
        addParam("keyB", StringUtil.orEmpty(keyB));
        addParam("photo", StringUtil.orEmpty(photo));
        addParam("sessionId", StringUtil.orEmpty(sessionId));
        addParam("authToken", StringUtil.orEmpty(authToken));
        addParam("deviceId", StringUtil.orEmpty(deviceId));
        addParam("appVersion", String.valueOf(appVersion));
        return this;
    }
}
