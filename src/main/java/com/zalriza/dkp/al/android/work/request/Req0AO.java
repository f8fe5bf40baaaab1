package com.zalriza.dkp.al.android.work.request;

import com.zalriza.dkp.al.android.http.AlRequest;
import com.zalriza.dkp.al.android.util.StringUtil;
import com.zalriza.dkp.al.android.work.PhoneContact;
import org.json.JSONArray;
import org.json.JSONObject;
import java.util.List;

/**
 * Box sharing: contacts with accounts and the box's key owners. POST /al/box/share/contacts
 */
public class Req0AO extends AlRequest {

    public Req0AO() {
        super("/box/share/contacts");
    }

    public Req0AO withContacts(String keyB, List<PhoneContact> contacts, String sessionId, String authToken, String deviceId, String boxCode, int appVersion, String permission) throws Exception {
        addParam("keyB", StringUtil.orEmpty(keyB));
        addParam("contacts", contacts(contacts));
        addParam("sessionId", StringUtil.orEmpty(sessionId));
        addParam("authToken", StringUtil.orEmpty(authToken));
        addParam("deviceId", StringUtil.orEmpty(deviceId));
        addParam("boxCode", StringUtil.orEmpty(boxCode));
        addParam("appVersion", String.valueOf(appVersion));
        addParam("permission", StringUtil.orEmpty(permission));
        return this;
    }

    private static String contacts(List<PhoneContact> list) throws Exception {
        JSONArray array = new JSONArray();
        if (list != null) {
            for (PhoneContact contact : list) {
                array.put(new JSONObject().put("number", StringUtil.orEmpty(contact.getNumber())).put("name", StringUtil.orEmpty(contact.getName())));
            }
        }
        return array.toString();
    }
}
