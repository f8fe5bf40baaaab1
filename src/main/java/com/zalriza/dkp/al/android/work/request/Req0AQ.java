package com.zalriza.dkp.al.android.work.request;

import com.zalriza.dkp.al.android.http.AlRequest;
import com.zalriza.dkp.al.android.util.StringUtil;
import org.json.JSONArray;
import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * Changes a box's key owners (re-wrapped keys). POST /al/box/owners/update
 */
public class Req0AQ extends AlRequest {

    public Req0AQ() {
        super("/box/owners/update");
    }

    public Req0AQ withLists(String keyB, String boxCode, String periodCode, String alarmFlag, List<String> userTargets, List<String> groupTargets, List<String> owners, String sessionId, String authToken, String deviceId, int appVersion) throws UnsupportedEncodingException {
        addParam("keyB", StringUtil.orEmpty(keyB));
        addParam("boxCode", StringUtil.orEmpty(boxCode));
        addParam("periodCode", StringUtil.orEmpty(periodCode));
        addParam("alarmFlag", StringUtil.orEmpty(alarmFlag));
        addParam("userTargets", strings(userTargets));
        addParam("groupTargets", strings(groupTargets));
        addParam("owners", strings(owners));
        addParam("sessionId", StringUtil.orEmpty(sessionId));
        addParam("authToken", StringUtil.orEmpty(authToken));
        addParam("deviceId", StringUtil.orEmpty(deviceId));
        addParam("appVersion", String.valueOf(appVersion));
        return this;
    }

    private static String strings(List<String> list) {
        JSONArray array = new JSONArray();
        if (list != null) {
            for (String item : list) array.put(StringUtil.orEmpty(item));
        }
        return array.toString();
    }
}
