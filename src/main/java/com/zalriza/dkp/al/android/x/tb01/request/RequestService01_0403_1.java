/*
 * Sends one JSON POST to a fixed path and copies fields from the reply onto public output fields.
 * All of the work happens in the constructor. It stores the nine inputs, builds a JSON object with
 * single-letter keys, posts it through TB01HttpUtil, wraps the reply in ResponseInfo, runs
 * checkResponse on it and parses the body into result. Callers read result and the outputs once
 * construction returns. Any failure along the way leaves through the constructor's declared
 * Exception.
 */
package com.zalriza.dkp.al.android.x.tb01.request;

import com.zalriza.dkp.al.android.x.tb01.JsonResult;
import com.zalriza.dkp.al.android.x.tb01.ResponseInfo;
import com.zalriza.dkp.al.android.x.tb01.TB01HttpUtil;

import cz.msebera.android.httpclient.HttpResponse;

import org.json.JSONObject;

public class RequestService01_0403_1 {
    /**
     * Relative endpoint passed to TB01HttpUtil.post; nothing in the class changes it.
     */
    final String path = "/01/04/03/1";

    public String inputA;
    public String inputB;
    public String inputC;
    public String inputD;
    public String inputE;
    public String inputF;
    public String inputG;
    public String inputH;
    public String inputI;

    public String outputA;
    public String outputB;
    public String outputC;
    public String outputD;
    public String outputE;
    public String outputF;
    public String outputG;
    public String outputH;
    public boolean outputI;
    public String outputJ;
    public String outputK;
    public String outputL;
    public String outputM;
    public String outputN;
    public String outputO;
    public String outputP;
    public String outputQ;

    public JsonResult result;

    public RequestService01_0403_1(
            String inputA,
            String inputB,
            String inputC,
            String inputD,
            String inputE,
            String inputF,
            String inputG,
            String inputH,
            String inputI) throws Exception {
        this.inputA = inputA;
        this.inputB = inputB;
        this.inputC = inputC;
        this.inputD = inputD;
        this.inputE = inputE;
        this.inputF = inputF;
        this.inputG = inputG;
        this.inputH = inputH;
        this.inputI = inputI;

        // org.json's put removes the key when the value is null, so a null input is left out of
        // the request rather than sent as JSON null.
        JSONObject inputJO = new JSONObject();

        inputJO.put("a", inputA);
        inputJO.put("b", inputB);
        inputJO.put("c", inputC);
        inputJO.put("d", inputD);
        inputJO.put("e", inputE);
        inputJO.put("f", inputF);
        inputJO.put("g", inputG);
        // h and i are sent together, and only when inputI is non-empty. With inputI "x" both are
        // sent; with inputI null or "", h is dropped too, even if inputH holds a value.
        if(inputI != null && !"".equals(inputI)){
            inputJO.put("h", inputH);
            inputJO.put("i", inputI);
        }

        HttpResponse response = TB01HttpUtil.post(path, inputJO);
        ResponseInfo ri = new ResponseInfo(response);

        // The check runs on the raw response before the body is parsed, so anything it throws
        // stops result from being set.
        TB01HttpUtil.checkResponse(ri);

        result = new JsonResult(ri.getBody());

        // Every String output stays null, and outputI false, unless isSuccess returns true. result
        // is set either way, so callers test it before reading outputs.
        if (result.isSuccess()) {
            outputA = result.getString("a");
            outputB = result.getString("b");
            outputC = result.getString("c");
            outputD = result.getString("d");
            outputE = result.getString("e");
            outputF = result.getString("f");
            outputG = result.getString("g");
            outputH = result.getString("h");
            outputI = result.getBoolean("i", false);
            outputJ = result.getString("j");
            outputK = result.getString("k");
            outputL = result.getString("l");
            outputM = result.getString("m");
            outputN = result.getString("n");
            outputO = result.getString("o");
            outputP = result.getString("p");
            outputQ = result.getString("q");
        }
    }
}
