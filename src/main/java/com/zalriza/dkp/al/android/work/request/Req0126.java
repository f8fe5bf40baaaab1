package com.zalriza.dkp.al.android.work.request;

import com.zalriza.dkp.al.android.http.AlRequest;
import com.zalriza.dkp.al.android.util.StringUtil;
import org.json.JSONArray;
import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * Chat info sync: the chat info and public key of each chat id sent. POST /al/chat/rooms
 */
public class Req0126 extends AlRequest {

    public Req0126() {
        super("/chat/rooms");
    }

    public Req0126 withRemovals(String keyB, List<String> ids, String sessionId, String authToken, String deviceId, int appVersion, String permission) throws UnsupportedEncodingException {
        addParam("keyB", StringUtil.orEmpty(keyB));
        addParam("ids", strings(ids)); // the chat ids whose chat infos are synced
        addParam("sessionId", StringUtil.orEmpty(sessionId));
        addParam("authToken", StringUtil.orEmpty(authToken));
        addParam("deviceId", StringUtil.orEmpty(deviceId));
        addParam("appVersion", String.valueOf(appVersion));
        addParam("permission", StringUtil.orEmpty(permission));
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
