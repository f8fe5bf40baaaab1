package com.zalriza.dkp.al.android.work.request;

import com.zalriza.dkp.al.android.http.AlRequest;
import com.zalriza.dkp.al.android.util.StringUtil;
import java.io.UnsupportedEncodingException;

/**
 * Creates or updates the own profile (name, photo, status message). POST /al/profile/register
 */
public class Req008 extends AlRequest {

    public Req008() {
        super("/profile/register");
    }

    public Req008 fillBoxSubmit(String keyB, String name, String photo, String message, String sessionId, String authToken, String deviceId, int appVersion) throws UnsupportedEncodingException {
        addParam("keyB", StringUtil.orEmpty(keyB));
        addParam("name", StringUtil.orEmpty(name));
        addParam("photo", StringUtil.orEmpty(photo));
        addParam("message", StringUtil.orEmpty(message));
        addParam("sessionId", StringUtil.orEmpty(sessionId));
        addParam("authToken", StringUtil.orEmpty(authToken));
        addParam("deviceId", StringUtil.orEmpty(deviceId));
        addParam("appVersion", String.valueOf(appVersion));
        return this;
    }
}
