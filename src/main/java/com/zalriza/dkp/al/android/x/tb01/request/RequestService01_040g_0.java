/*
 * Posts eight values, two of them enum codes, to a fixed path from the constructor. On success it
 * keeps the JSON object found under reply key a in data. The JSON keys a to h follow the
 * constructor's parameter order.
 */
package com.zalriza.dkp.al.android.x.tb01.request;

import com.zalriza.dkp.al.android.x.tb01.JsonResult;
import com.zalriza.dkp.al.android.x.tb01.ResponseInfo;
import com.zalriza.dkp.al.android.x.tb01.TB01HttpUtil;
import com.zalriza.dkp.al.android.x.tb01.value.AuthType;
import com.zalriza.dkp.al.android.x.tb01.value.KeyFormType;

import cz.msebera.android.httpclient.HttpResponse;

import org.json.JSONObject;

public class RequestService01_040g_0 {
    final String path = "/01/04/0g/0";

    public String inputA;

    public AuthType authType;

    public String inputC;

    public KeyFormType keyFormType;

    public String inputE;

    public String inputF;

    public String inputG;

    public String inputH;

    public JSONObject data;

    public JsonResult result;

    public RequestService01_040g_0(
            String inputA,
            AuthType authType,
            String inputC,
            KeyFormType keyFormType,
            String inputE,
            String inputF,
            String inputG,
            String inputH) throws Exception {
        this.inputA = inputA;
        this.authType = authType;
        this.inputC = inputC;
        this.keyFormType = keyFormType;
        this.inputE = inputE;
        this.inputF = inputF;
        this.inputG = inputG;
        this.inputH = inputH;

        JSONObject inputJO = new JSONObject();

        inputJO.put("a", inputA);
        // authType and keyFormType are sent as the string form of getCode(), so a code of 2
        // becomes "2". A null in either throws NullPointerException here, before any network call.
        inputJO.put("b", String.valueOf(authType.getCode()));
        inputJO.put("c", inputC);
        inputJO.put("d", String.valueOf(keyFormType.getCode()));
        inputJO.put("e", inputE);
        inputJO.put("f", inputF);
        inputJO.put("g", inputG);
        inputJO.put("h", inputH);

        HttpResponse response = TB01HttpUtil.post(path, inputJO);
        ResponseInfo ri = new ResponseInfo(response);

        TB01HttpUtil.checkResponse(ri);

        result = new JsonResult(ri.getBody());

        // data stays null unless isSuccess is true.
        if (result.isSuccess()) {
            data = result.getJSONObject("a");
        }
    }
}
