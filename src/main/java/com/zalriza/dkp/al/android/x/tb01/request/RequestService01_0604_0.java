/*
 * Turns two lists of ViewerBoxKeyInfoForBoxing into JSON arrays, posts them with scalar settings
 * to a fixed path, and on success reads four strings back. A separate static helper, concat, joins
 * an AesCbcCrypt's key and IV into one byte array; the constructor does not use it.
 */
package com.zalriza.dkp.al.android.x.tb01.request;

import com.zalriza.dkp.al.android.secure.AesCbcCrypt;
import com.zalriza.dkp.al.android.x.tb01.JsonResult;
import com.zalriza.dkp.al.android.x.tb01.ResponseInfo;
import com.zalriza.dkp.al.android.x.tb01.TB01HttpUtil;
import com.zalriza.dkp.al.android.x.tb01.request.obj.ViewerBoxKeyInfoForBoxing;
import com.zalriza.dkp.al.android.x.tb01.value.BoxLockType;

import cz.msebera.android.httpclient.HttpResponse;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RequestService01_0604_0 {
    final String path = "/01/06/04/0";

    public String inputA;
    public int inputB;
    public BoxLockType lockType;

    public List<ViewerBoxKeyInfoForBoxing> inputListE;

    public boolean inputF;

    public List<ViewerBoxKeyInfoForBoxing> inputListG;

    public long inputH;
    public String outputA;
    public String outputB;
    public String outputD;
    public String outputE;

    public JsonResult result;

    public RequestService01_0604_0(
            String inputA,
            int inputB,
            boolean inputC,
            BoxLockType lockType,
            List<ViewerBoxKeyInfoForBoxing> inputListE,
            boolean inputF,
            List<ViewerBoxKeyInfoForBoxing> inputListG,
            long inputH) throws Exception {
        this.inputA = inputA;
        this.inputB = inputB;
        this.lockType = lockType;
        this.inputListE = inputListE;
        this.inputF = inputF;
        this.inputListG = inputListG;
        this.inputH = inputH;

        final JSONArray jA = new JSONArray();
        // Each element is converted with toJson in list order. An empty list sends an empty array,
        // and a null list throws NullPointerException at size() before any request.
        for (int i = 0; i < inputListE.size(); i++) {
            jA.put(inputListE.get(i).toJson());
        }
        final JSONArray jB = new JSONArray();
        for (int i = 0; i < inputListG.size(); i++) {
            jB.put(inputListG.get(i).toJson());
        }

        JSONObject inputJO = new JSONObject();

        inputJO.put("a", inputA);
        // The scalars use mixed types: b, d and h go as decimal strings, while c and f are put as
        // JSON booleans.
        inputJO.put("b", String.valueOf(inputB));
        inputJO.put("c", inputC);
        inputJO.put("d", String.valueOf(lockType.getCode()));
        inputJO.put("e", jA);
        inputJO.put("f", inputF);
        inputJO.put("g", jB);
        inputJO.put("h", String.valueOf(inputH));

        HttpResponse response = TB01HttpUtil.post(path, inputJO);
        ResponseInfo ri = new ResponseInfo(response);

        TB01HttpUtil.checkResponse(ri);

        result = new JsonResult(ri.getBody());

        if (result.isSuccess()) {
            // Reply key c is not read. All four outputs stay null unless isSuccess is true.
            outputA = result.getString("a");
            outputB = result.getString("b");
            outputD = result.getString("d");
            outputE = result.getString("e");
        }
    }

    /**
     * The output length is key length plus IV length, with the key bytes first. A 32-byte key and
     * a 16-byte IV give 48 bytes, with the IV at indexes 32 to 47. The bytes are copied into a new
     * array, so changing it leaves the key and IV arrays untouched.
     */
    public static final byte[] concat(AesCbcCrypt c) {
        final byte[] key = c.getKey();
        final byte[] iv = c.getIv();

        byte[] result = new byte[key.length + iv.length];

        for (int i = 0; i < key.length; i++) {
            result[i] = key[i];
        }

        for (int i = 0; i < iv.length; i++) {
            result[key.length + i] = iv[i];
        }

        return result;
    }
}
