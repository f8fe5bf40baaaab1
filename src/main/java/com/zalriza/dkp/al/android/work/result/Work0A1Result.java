/*
 * Turns array "a" of a parsed reply into key requester records, each copying five required strings
 * from keys "a" to "e".
 */
package com.zalriza.dkp.al.android.work.result;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Work0A1Result extends HttpWorkResult {

    public Work0A1Result() {

    }

    public Work0A1Result(String data) throws JSONException {
        super(data);
    }

    public List<DataKeyRequesterPublicKeyInfo> toKeyRequesters() throws JSONException {
        List<DataKeyRequesterPublicKeyInfo> result = new ArrayList<DataKeyRequesterPublicKeyInfo>();

        JSONArray jsonArray = data.getJSONArray("a");

        int nCount = jsonArray.length();
        // There is no try block, so one non-object element or one missing key aborts the whole
        // call with JSONException, and no partial list is returned.
        for (int i=0; i<nCount; i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            DataKeyRequesterPublicKeyInfo dataKeyRequesterPublicKeyInfo = new DataKeyRequesterPublicKeyInfo(jsonObject);
            result.add(dataKeyRequesterPublicKeyInfo);
        }

        return result;
    }


    /**
     * As a non-static inner class, each record keeps a reference to the enclosing result and can
     * only be created through an instance of it.
     */
    public class DataKeyRequesterPublicKeyInfo {

        public String identifier;
        public String publicKey;
        public String keyType;
        public String createdAt;
        public String expiresAt;

        public DataKeyRequesterPublicKeyInfo(JSONObject jsonObject) throws JSONException {

            identifier = jsonObject.getString("a");
            publicKey = jsonObject.getString("b");
            keyType = jsonObject.getString("c");
            createdAt = jsonObject.getString("d");
            expiresAt = jsonObject.getString("e");
        }
    }
}
