package com.zalriza.dkp.al.android.work.request;

import com.zalriza.dkp.al.android.http.AlRequest;
import com.zalriza.dkp.al.android.util.StringUtil;
import com.zalriza.dkp.al.android.work.PhoneContact;
import org.json.JSONArray;
import org.json.JSONObject;
import java.util.List;

/**
 * Contact sync with the region's categories. POST /al/contacts/region
 */
public class Req010 extends AlRequest {

    public Req010() {
        super("/contacts/region");
    }

    public Req010 withContacts(String keyB, List<PhoneContact> contacts, String start, String filter, String address, int appVersion, String country, String language, String flag) throws Exception {
        addParam("keyB", StringUtil.orEmpty(keyB));
        addParam("contacts", contacts(contacts));
        addParam("start", StringUtil.orEmpty(start));
        addParam("filter", StringUtil.orEmpty(filter));
        addParam("address", StringUtil.orEmpty(address));
        addParam("appVersion", String.valueOf(appVersion));
        addParam("country", StringUtil.orEmpty(country));
        addParam("language", StringUtil.orEmpty(language));
        addParam("flag", StringUtil.orEmpty(flag));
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
