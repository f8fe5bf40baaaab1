/*
 * Posts three strings and two longs to a fixed path from the constructor, checks the reply and
 * parses it into result, which is the only output kept.
 */
package com.zalriza.dkp.al.android.x.tb01.request;

import com.zalriza.dkp.al.android.x.tb01.JsonResult;
import com.zalriza.dkp.al.android.x.tb01.ResponseInfo;
import com.zalriza.dkp.al.android.x.tb01.TB01HttpUtil;

import cz.msebera.android.httpclient.HttpResponse;

import org.json.JSONObject;

public class RequestService01_040j_0 {

    final String path = "/01/04/0j/0";

    public String inputA;
    public long inputB;
    public String inputC;
    public long inputD;
    public String inputE;

    public JsonResult result;

    public RequestService01_040j_0(
     String inputA,
     long inputB,
     String inputC,
     long inputD,
     String inputE
     ) throws Exception {
        this.inputA = inputA;
        this.inputB = inputB;
        this.inputC = inputC;
        this.inputD = inputD;
        this.inputE = inputE;
        JSONObject inputJO = new JSONObject();

        inputJO.put("a",inputA);
        // The longs go out as decimal strings, not JSON numbers. inputB 42 is sent as "42" and -1
        // as "-1", so b and d reach the server as text.
        inputJO.put("b",String.valueOf(inputB));
        inputJO.put("c",inputC);
        inputJO.put("d",String.valueOf(inputD));
        inputJO.put("e",inputE);
        HttpResponse response = TB01HttpUtil.post(path, inputJO);
        ResponseInfo ri = new ResponseInfo(response);

        TB01HttpUtil.checkResponse(ri);

        this.result = new JsonResult(ri.getBody());

        if (this.result.isSuccess()) {

        }

    }
}
