/*
 * Posts four strings to a fixed path from the constructor, runs checkResponse, parses the reply
 * into result and reads keys a and b into outputA and outputB.
 */
package com.zalriza.dkp.al.android.x.tb01.request;

import com.zalriza.dkp.al.android.x.tb01.JsonResult;
import com.zalriza.dkp.al.android.x.tb01.ResponseInfo;
import com.zalriza.dkp.al.android.x.tb01.TB01HttpUtil;

import cz.msebera.android.httpclient.HttpResponse;

import org.json.JSONObject;

public class RequestService01_0607_0 {
    final String path = "/01/06/07/0";

    public String inputA;
    public String inputB;
    public String inputC;
    public String inputD;

    public String outputA;
    public String outputB;

    public JsonResult result;

    public RequestService01_0607_0(
            String inputA,
            String inputB,
            String inputC,
            String inputD) throws Exception {
        this.inputA = inputA;
        this.inputB = inputB;
        this.inputC = inputC;
        this.inputD = inputD;

        JSONObject inputJO = new JSONObject();

        inputJO.put(
                "a",
                inputA);
        inputJO.put(
                "b",
                inputB);
        inputJO.put(
                "c",
                inputC);
        inputJO.put(
                "d",
                inputD);

        HttpResponse response = TB01HttpUtil.post(path, inputJO);
        ResponseInfo ri = new ResponseInfo(response);

        TB01HttpUtil.checkResponse(ri);

        result = new JsonResult(ri.getBody());

        // These reads are not guarded by isSuccess, so they run for every parsed reply. What
        // getString yields for a missing key depends on JsonResult.
        outputA = result.getString(
                "a");
        outputB = result.getString(
                "b");
    }
}
