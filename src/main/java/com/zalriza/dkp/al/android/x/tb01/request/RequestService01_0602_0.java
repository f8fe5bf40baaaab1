/*
 * Posts a string and a key-form code to a fixed path. On success it copies seven string fields and
 * one JSON array from the reply. The constructor does the whole round trip itself, and the outputs
 * stay null when the reply is not a success.
 */
package com.zalriza.dkp.al.android.x.tb01.request;

import com.zalriza.dkp.al.android.x.tb01.JsonResult;
import com.zalriza.dkp.al.android.x.tb01.ResponseInfo;
import com.zalriza.dkp.al.android.x.tb01.TB01HttpUtil;
import com.zalriza.dkp.al.android.x.tb01.value.KeyFormType;

import cz.msebera.android.httpclient.HttpResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class RequestService01_0602_0 {
    final String path = "/01/06/02/0";

    public String inputA;
    public KeyFormType keyFormType;

    public String outputA;
    public String outputB;
    public String outputC;
    public String outputD;
    public String outputE;
    public String outputF;
    public JSONArray outputG;
    public String outputH;

    public JsonResult result;

    public RequestService01_0602_0(
            String inputA,
            KeyFormType keyFormType) throws Exception {
        this.inputA = inputA;
        this.keyFormType = keyFormType;

        JSONObject inputJO = new JSONObject();

        inputJO.put("a", inputA);
        // keyFormType must be non-null. Its code is sent as text, so code 1 goes out as "1".
        inputJO.put("b", String.valueOf(keyFormType.getCode()));

        HttpResponse response = TB01HttpUtil.post(path, inputJO);
        ResponseInfo ri = new ResponseInfo(response);

        TB01HttpUtil.checkResponse(ri);

        result = new JsonResult(ri.getBody());

        if (result.isSuccess()) {
            outputA = result.getString("a");
            outputB = result.getString("b");
            outputC = result.getString("c");
            outputD = result.getString("d");
            outputE = result.getString("e");
            outputF = result.getString("f");
            // g is the only output that is not a string; it is kept as the raw JSONArray for
            // callers to walk.
            outputG = result.getJSONArray("g");
            outputH = result.getString("h");
        }
    }
}
