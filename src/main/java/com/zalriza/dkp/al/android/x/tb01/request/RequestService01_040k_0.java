/*
 * Has the same request shape as the 040j call but sends to its own path. The constructor posts
 * three strings and two longs, checks the reply and parses it into result. Nothing else is taken
 * from the reply.
 */
package com.zalriza.dkp.al.android.x.tb01.request;

import com.zalriza.dkp.al.android.x.tb01.JsonResult;
import com.zalriza.dkp.al.android.x.tb01.ResponseInfo;
import com.zalriza.dkp.al.android.x.tb01.TB01HttpUtil;

import cz.msebera.android.httpclient.HttpResponse;

import org.json.JSONObject;

public class RequestService01_040k_0 {

    final String path = "/01/04/0k/0";


    public String inputA;

    public long inputB;

    public String inputC;
    public long inputD;

    public String inputE;

    public JsonResult result;

    public RequestService01_040k_0(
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
        // b and d are serialised with String.valueOf, so any long, even Long.MAX_VALUE, is sent as
        // its full decimal text rather than as a JSON number.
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
