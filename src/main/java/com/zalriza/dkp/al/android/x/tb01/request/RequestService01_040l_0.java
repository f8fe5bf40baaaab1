/*
 * Posts five strings under keys a to e to a fixed path from the constructor, runs checkResponse
 * and stores the parsed reply in result. No reply fields are copied out.
 */
package com.zalriza.dkp.al.android.x.tb01.request;

import com.zalriza.dkp.al.android.x.tb01.JsonResult;
import com.zalriza.dkp.al.android.x.tb01.ResponseInfo;
import com.zalriza.dkp.al.android.x.tb01.TB01HttpUtil;

import cz.msebera.android.httpclient.HttpResponse;

import org.json.JSONObject;

public class RequestService01_040l_0 {
    final String path = "/01/04/0l/0";

    public String inputA;
    public String inputB;
    public String inputC;
    public String inputD;
    public String inputE;

    public JsonResult result;

    public RequestService01_040l_0(
            String inputA,
            String inputB,
            String inputC,
            String inputD,
            String inputE) throws Exception {
        this.inputA = inputA;
        this.inputB = inputB;
        this.inputC = inputC;
        this.inputD = inputD;
        this.inputE = inputE;

        JSONObject inputJO = new JSONObject();

        // A null argument drops its key from the JSON object rather than sending null, because
        // org.json's put removes the mapping for a null value.
        inputJO.put("a", inputA);
        inputJO.put("b", inputB);
        inputJO.put("c", inputC);
        inputJO.put("d", inputD);
        inputJO.put("e", inputE);

        HttpResponse response = TB01HttpUtil.post(path, inputJO);
        ResponseInfo ri = new ResponseInfo(response);

        TB01HttpUtil.checkResponse(ri);

        // result is assigned whether or not the reply reports success, so it is the field to test
        // after construction.
        result = new JsonResult(ri.getBody());

        if (result.isSuccess()) {

        }
    }
}
