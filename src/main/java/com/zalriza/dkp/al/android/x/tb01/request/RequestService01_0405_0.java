/*
 * Posts three strings as JSON keys a, b and c to a fixed path from inside the constructor, runs
 * checkResponse on the reply and parses its body into result. No reply fields are copied out, so
 * result is the only outcome a caller can inspect. Transport or check failures leave through the
 * constructor's Exception.
 */
package com.zalriza.dkp.al.android.x.tb01.request;

import com.zalriza.dkp.al.android.x.tb01.JsonResult;
import com.zalriza.dkp.al.android.x.tb01.ResponseInfo;
import com.zalriza.dkp.al.android.x.tb01.TB01HttpUtil;

import cz.msebera.android.httpclient.HttpResponse;

import org.json.JSONObject;

public class RequestService01_0405_0 {
    final String path = "/01/04/05/0";

    public String inputA;
    public String inputB;
    public String inputC;

    public JsonResult result;

    public RequestService01_0405_0(String inputA, String inputB, String inputC) throws Exception {
        this.inputA = inputA;
        this.inputB = inputB;
        this.inputC = inputC;

        JSONObject inputJO = new JSONObject();

        inputJO.put("a", inputA);
        inputJO.put("b", inputB);
        inputJO.put("c", inputC);

        HttpResponse response = TB01HttpUtil.post(path, inputJO);
        ResponseInfo ri = new ResponseInfo(response);

        TB01HttpUtil.checkResponse(ri);

        result = new JsonResult(ri.getBody());

        if (result.isSuccess()) {

        }
    }
}
