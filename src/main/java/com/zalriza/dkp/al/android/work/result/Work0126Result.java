/*
 * Turns array "a" of a parsed reply into chat infos. Each one holds a public key built from "i"
 * and "j", a label from "k" and a chat id from "l".
 */
package com.zalriza.dkp.al.android.work.result;

import com.zalriza.dkp.al.android.work.SynchronizedChatInfo;
import com.zalriza.dkp.al.android.work.TransBoxPublicKey;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no constructor taking data, so data must be filled in through the base class before use.
 */
public class Work0126Result extends HttpWorkResult {

    public final List<SynchronizedChatInfo> toChatInfos() throws JSONException {
        List<SynchronizedChatInfo> ret = new ArrayList();

        JSONArray jsonArray = data.getJSONArray("a");

        int nCount = jsonArray.length();
        for (int i=0; i<nCount; i++) {
            // The element is read outside the try block, so a non-object element aborts the whole
            // call. A missing key inside the try only skips that entry after printing its trace.
            JSONObject obJsonObject = jsonArray.getJSONObject(i);

            try {
                SynchronizedChatInfo chatInfo = new SynchronizedChatInfo();

                String keyId = obJsonObject.getString("i");
                String keyInfo = obJsonObject.getString("j");
                String myPhoneNumber = obJsonObject.getString("k");
                String contactPhoneNumber = obJsonObject.getString("l");

                TransBoxPublicKey key = new TransBoxPublicKey();

                key.setKeyId(keyId);
                key.setEncodedKey(keyInfo);

                chatInfo.setPublicKey(key);
                chatInfo.setLabel(myPhoneNumber);
                chatInfo.setChatId(contactPhoneNumber);

                ret.add(chatInfo);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // An empty array, or one where every entry fails, yields an empty list, not null.
        return ret;
    }
}
