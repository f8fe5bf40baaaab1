package com.zalriza.dkp.al.android.work.request;

import com.zalriza.dkp.al.android.http.AlRequest;
import com.zalriza.dkp.al.android.util.StringUtil;
import org.json.JSONArray;
import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * Sends a box to a list of boxes/users. POST /al/box/share/list
 */
public class Req0AP extends AlRequest {

    public Req0AP() {
        super("/box/share/list");
    }

    public Req0AP withStringList(String keyB, String boxCode, List<String> targets, String code, String sessionId, String authToken, int appVersion) throws UnsupportedEncodingException {
        addParam("keyB", StringUtil.orEmpty(keyB));
        addParam("boxCode", StringUtil.orEmpty(boxCode));
        addParam("targets", strings(targets));
        addParam("code", StringUtil.orEmpty(code));
        addParam("sessionId", StringUtil.orEmpty(sessionId));
        addParam("authToken", StringUtil.orEmpty(authToken));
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
