/*
 * Fetches account key material from the server and, on success, rebuilds it locally. The
 * constructor pulls the user name, user id and stored AccountKey from the application object, then
 * signs a timestamped string with the account's private key and posts it. On success it derives an
 * AES crypt from the user id and name and passes it, with the returned JSON, to
 * CommonAccountKeyRestore. The rebuilt key goes into restoredKey, and the raw reply object stays
 * in data.
 */
package com.zalriza.dkp.al.android.x.tb01.request;

import android.app.Activity;

import com.zalriza.dkp.al.android.TransBoxApplication;
import com.zalriza.dkp.al.android.secure.AesCbcCrypt;
import com.zalriza.dkp.al.android.secure.RsaEcbOaepWithSha256AndMgf1Padding;
import com.zalriza.dkp.al.android.secure.ShaCrypt;
import com.zalriza.dkp.al.android.x.tb01.JsonResult;
import com.zalriza.dkp.al.android.x.tb01.ResponseInfo;
import com.zalriza.dkp.al.android.x.tb01.TB01HttpUtil;
import com.zalriza.dkp.al.android.x.tb01.obj.AccountKey;
import com.zalriza.dkp.al.android.x.tb01.request.obj.BytesToAes256Crypt;
import com.zalriza.dkp.al.android.x.tb01.request.obj.CommonAccountKeyRestore;
import com.zalriza.dkp.al.android.x.tb01.request.obj.TwoStringHash;
import com.zalriza.dkp.al.android.x.tb01.value.KeyFormType;

import cz.msebera.android.httpclient.HttpResponse;

import org.json.JSONObject;
import org.spongycastle.util.encoders.Base64;

public class RequestService01_040o_0 {
    final String path = "/01/04/0o/0";

    public String inputB;

    public JSONObject data;

    public JsonResult result;

    public RequestService01_040o_0(Activity activity, String inputB) throws Exception {
        this.activity = activity;
        this.inputB = inputB;

        final String userName = ((TransBoxApplication) activity.getApplicationContext()).requireUserName();
        final String userId = ((TransBoxApplication) activity.getApplicationContext()).requireUserId();
        final AccountKey accountKey = ((TransBoxApplication) activity.getApplicationContext()).getTB01App()
                .getKeyInfo(((TransBoxApplication) activity.getApplicationContext()).requireUserId());
        // The timestamp is in whole seconds: 12345678 ms becomes "12345". The same string goes
        // into both the signed text and key d.
        final String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        // The signed text joins the same values sent as a, b, c and d, in that order, with
        // semicolons. The two must change together.
        final String shaSource = userName + ";" + inputB + ";" + KeyFormType.MODULUS_N_EXPONENT.getCode() + ";"
                + timestamp;
        final byte[] shaedBytes = ShaCrypt.sha256(shaSource.getBytes("utf-8"));
        // The SHA-256 digest is passed to RsaEcbOaepWithSha256AndMgf1Padding.encrypt with the
        // private key, and the output is sent Base64-encoded as e.
        final byte[] signature = RsaEcbOaepWithSha256AndMgf1Padding.encrypt(shaedBytes, accountKey.getPrivateKey());

        JSONObject inputJO = new JSONObject();

        inputJO.put("a", userName);
        inputJO.put("b", inputB);
        inputJO.put("c", String.valueOf(KeyFormType.MODULUS_N_EXPONENT.getCode()));
        inputJO.put("d", timestamp);
        inputJO.put("e", Base64.toBase64String(signature));

        HttpResponse response = TB01HttpUtil.post(path, inputJO);
        ResponseInfo ri = new ResponseInfo(response);

        TB01HttpUtil.checkResponse(ri);

        result = new JsonResult(ri.getBody());

        if (result.isSuccess()) {
            data = result.getJSONObject("a");

            final JSONObject accountKeyData = this.data;
            // The AES crypt is derived from a hash of userId and userName. It is handed with the
            // reply object to CommonAccountKeyRestore, using the same key-form type that went into
            // the signed text.
            AesCbcCrypt crypt = new BytesToAes256Crypt(
                    new TwoStringHash(userId, userName).getHash()).getCrypt();
            restoredKey = new CommonAccountKeyRestore(
                    KeyFormType.MODULUS_N_EXPONENT,
                    accountKeyData,
                    crypt);
        }
    }

    public Activity activity;
    /**
     * Stays null unless the reply reports success.
     */
    public CommonAccountKeyRestore restoredKey;
}
