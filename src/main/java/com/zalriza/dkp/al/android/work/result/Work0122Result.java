/*
 * Reads a parsed reply holding three strings under "z", "z1" and "z2" and a contact list under
 * "a". Contacts are built the same way as in Work010Result.toContacts, except that entries carry
 * no "hcinfo" flag and no encryption info is attached. Each contact is linked to the phone-book
 * entry the manager returns for its number.
 */
package com.zalriza.dkp.al.android.work.result;

import com.zalriza.dkp.al.android.work.PhoneContactManager;
import com.zalriza.dkp.al.android.work.SynchronizedTransBoxContact;
import com.zalriza.dkp.al.android.work.TransBoxProfile;
import com.zalriza.dkp.al.android.work.TransBoxPublicKey;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Work0122Result extends HttpWorkResult {

    public Work0122Result() {

    }

    public Work0122Result(String data) throws JSONException {
        super(data);
    }

    public final String getFirstValue() throws JSONException {
        return data.getString("z");
    }

    public final String getSecondValue() throws JSONException {
        return data.getString("z1");
    }

    public final String getThirdValue() throws JSONException {
        return data.getString("z2");
    }

    public final List<SynchronizedTransBoxContact> toContacts(PhoneContactManager manager) throws JSONException {
        List<SynchronizedTransBoxContact> ret = new ArrayList();

        JSONArray jsonArray = data.getJSONArray("a");

        int nCount = jsonArray.length();
        for (int i=0; i<nCount; i++) {
            // The element and its four flags are read outside the try block, so a non-object
            // element or a missing flag aborts the whole call. A missing field inside the try only
            // drops that contact after printing its trace.
            JSONObject obJsonObject = jsonArray.getJSONObject(i);

            String strPhoneNumber = obJsonObject.getString("a");
            boolean nBShielded = obJsonObject.getBoolean("b");
            boolean nBProfileOmitted = obJsonObject.getBoolean("c");
            boolean nBPublicKeyOmitted = obJsonObject.getBoolean("d");

            try {
                SynchronizedTransBoxContact contact = new SynchronizedTransBoxContact();

                contact.setBlocked(nBShielded);
                contact.setProfileOmitted(nBProfileOmitted);
                contact.setKeyOmitted(nBPublicKeyOmitted);

                contact.setPhoneContact(manager.getContact(strPhoneNumber));

                // Blocked entries must carry "l" and "l1", used as name and display name.
                if (nBShielded) {
                    String phoneNumber1 = obJsonObject.getString("l");
                    String phoneNumber2 = obJsonObject.getString("l1");

                    contact.setName(phoneNumber1);
                    contact.setDisplayName(phoneNumber2);
                }

                // When "c" is false, "e", "f" and "k" are required, and "g" is optional, leaving
                // the avatar null when absent.
                if (!nBProfileOmitted) {
                    // Profile will be received
                    String userId = obJsonObject.getString("e");
                    String userName = obJsonObject.getString("f");
                    String featureImage = null;
                    if(obJsonObject.has("g"))
                        featureImage = obJsonObject.getString("g");
                    String status = obJsonObject.getString("k");

                    TransBoxProfile transBoxProfile = new TransBoxProfile();

                    transBoxProfile.setUserId(userId);
                    transBoxProfile.setDisplayName(userName);
                    transBoxProfile.setAvatar(featureImage);
                    transBoxProfile.setStatus(status);

                    contact.setProfile(transBoxProfile);
                }
                if (!nBPublicKeyOmitted) {
                    // publiic key will be received
                    String keyId = obJsonObject.getString("i");
                    String keyInfo = obJsonObject.getString("j");

                    TransBoxPublicKey publicKey = new TransBoxPublicKey();

                    publicKey.setKeyId(keyId);
                    publicKey.setEncodedKey(keyInfo);

                    contact.setPublicKey(publicKey);

                    // No "m" gives token "", and "m":"abc" gives "abc"; when "d" is true the token
                    // is never set here.
                    String message = obJsonObject.optString("m", "");
                    if(message != null && !message.equals(""))
                        contact.setToken(message);
                    else contact.setToken("");

                }

                // Only entries that parsed fully reach the list, so it can be shorter than the
                // array.
                ret.add(contact);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return ret;
    }
}
