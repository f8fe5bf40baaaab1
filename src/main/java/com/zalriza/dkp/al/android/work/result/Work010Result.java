/*
 * Turns one parsed server reply into a token string, a list of synchronized contacts and a list of
 * encryption categories, all read by short keys from the base class's data object. toContacts
 * builds one contact per entry of array "a" and links it to the phone-book entry the given manager
 * returns for its number. It attaches a profile, a public key and encryption info only when that
 * entry's omission flags show those parts were sent. toCategories builds categories from array
 * "b".
 */
package com.zalriza.dkp.al.android.work.result;

import android.content.Context;

import com.zalriza.dkp.al.android.work.HcEncryptCatagory;
import com.zalriza.dkp.al.android.work.HcEncryptInfo;
import com.zalriza.dkp.al.android.work.PhoneContactManager;
import com.zalriza.dkp.al.android.work.SynchronizedTransBoxContact;
import com.zalriza.dkp.al.android.work.TransBoxProfile;
import com.zalriza.dkp.al.android.work.TransBoxPublicKey;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Work010Result extends HttpWorkResult {

    public Work010Result() {

    }

    /**
     * Hands the raw reply text to the base class, which throws JSONException when it cannot fill
     * the data object.
     */
    public Work010Result(String data) throws JSONException {
        super(data);
    }

    /**
     * Throws JSONException when key "z" is absent, so call this only on replies that carry a
     * token.
     */
    public final String getToken() throws JSONException {
        return data.getString("z");
    }

    public final List<SynchronizedTransBoxContact> toContacts(PhoneContactManager manager) throws JSONException {
        List<SynchronizedTransBoxContact> ret = new ArrayList();

        JSONArray jsonArray = data.getJSONArray("a");

        int nCount = jsonArray.length();
        for (int i=0; i<nCount; i++) {
            // The element and its five flags are read outside the try block. A non-object element
            // or a missing flag aborts the whole call with JSONException. A missing field inside
            // the try only drops that one contact after printing its trace.
            JSONObject obJsonObject = jsonArray.getJSONObject(i);

            String strPhoneNumber = obJsonObject.getString("a");
            boolean nBShielded = obJsonObject.getBoolean("b");
            boolean nBProfileOmitted = obJsonObject.getBoolean("c");
            boolean nBPublicKeyOmitted = obJsonObject.getBoolean("d");
            boolean nBHcinfo = obJsonObject.getBoolean("hcinfo");

            try {
                SynchronizedTransBoxContact contact = new SynchronizedTransBoxContact();

                contact.setBlocked(nBShielded);
                contact.setProfileOmitted(nBProfileOmitted);
                contact.setKeyOmitted(nBPublicKeyOmitted);
                contact.setHcInfoOmitted(nBHcinfo);

                // What is stored for a number with no phone-book entry depends on what the manager
                // returns.
                contact.setPhoneContact(manager.getContact(strPhoneNumber));

                // Blocked entries must carry "l" and "l1", used as name and display name; if
                // either is missing the contact is dropped.
                if (nBShielded) {
                    String phoneNumber1 = obJsonObject.getString("l");
                    String phoneNumber2 = obJsonObject.getString("l1");

                    contact.setName(phoneNumber1);
                    contact.setDisplayName(phoneNumber2);
                }

                // When "c" is false, "e", "f" and "k" are required, while "g" is optional and
                // leaves the avatar null when absent.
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

                    // The token is set only when "d" is false, and "m" is optional: no "m" gives
                    // token "", and "m":"abc" gives "abc".
                    String message = obJsonObject.optString("m", "");
                    if(message != null && !message.equals(""))
                        contact.setToken(message);
                    else contact.setToken("");

                }
                // A false "hcinfo" flag means the info was sent, and the whole entry object goes
                // to HcEncryptInfo, which reads its own fields.
                if(!nBHcinfo) {
                    contact.setHcEncryptInfo(new HcEncryptInfo(obJsonObject));
                }

                ret.add(contact);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return ret;
    }

    /**
     * The list keeps the size of "b" less any entry that can't be read (skipped, its trace
     * printed); its first element is always a fixed entry and the server's first object is ignored.
     */
    public final List<HcEncryptCatagory> toCategories(Context context) throws JSONException{
        List<HcEncryptCatagory> ret = new ArrayList();

        JSONArray jsonArray = data.getJSONArray("b");

        int nCount = jsonArray.length();
        // With four objects in "b", the result holds the fixed entry plus categories built from
        // objects 1 to 3.
        for (int i=0; i<nCount; i++) {
            JSONObject obJsonObject = jsonArray.getJSONObject(i);

            try{
                if(i==0){
                    ret.add(new HcEncryptCatagory("0", "typeyourowntext"));
                }else{
                    ret.add(new HcEncryptCatagory(obJsonObject));
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return ret;
    }
}
