package com.zalriza.dkp.al.android.work.request;

import com.zalriza.dkp.al.android.http.AlRequest;
import com.zalriza.dkp.al.android.util.StringUtil;
import java.io.UnsupportedEncodingException;

/**
 * Asks a box's owner for its key, with the requester's device and place. POST /al/key/request
 */
public class Req00N extends AlRequest {

    public Req00N() {
        super("/key/request");
    }

    public Req00N withMediaParams(String keyB, String boxCode, String deviceModel, String deviceMac, String ipCountryCode, String ipCountryName, String ipRegion, String ipCity, String timeZone, String option1, String deviceFlag, String option2, String ipFlag) throws UnsupportedEncodingException {
        addParam("keyB", StringUtil.orEmpty(keyB));
        addParam("boxCode", StringUtil.orEmpty(boxCode));
        addParam("deviceModel", StringUtil.orEmpty(deviceModel));
        addParam("deviceMac", StringUtil.orEmpty(deviceMac));
        addParam("ipCountryCode", StringUtil.orEmpty(ipCountryCode));
        addParam("ipCountryName", StringUtil.orEmpty(ipCountryName));
        addParam("ipRegion", StringUtil.orEmpty(ipRegion));
        addParam("ipCity", StringUtil.orEmpty(ipCity));
        addParam("timeZone", StringUtil.orEmpty(timeZone));
        addParam("option1", StringUtil.orEmpty(option1));
        addParam("deviceFlag", StringUtil.orEmpty(deviceFlag));
        addParam("option2", StringUtil.orEmpty(option2));
        addParam("ipFlag", StringUtil.orEmpty(ipFlag));
        return this;
    }
}
