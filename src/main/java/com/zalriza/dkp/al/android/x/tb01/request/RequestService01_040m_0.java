/*
 * Uploads a byte payload with four strings as a multipart POST and keeps the parsed reply in
 * result. The constructor stores its arguments and then calls the static sendRequest. sendRequest
 * builds the JSON from those stored fields and writes result back onto the same instance.
 */
package com.zalriza.dkp.al.android.x.tb01.request;

import com.zalriza.dkp.al.android.x.tb01.JsonResult;
import com.zalriza.dkp.al.android.x.tb01.ResponseInfo;
import com.zalriza.dkp.al.android.x.tb01.TB01HttpUtil;

import cz.msebera.android.httpclient.HttpResponse;

import org.json.JSONObject;

public class RequestService01_040m_0 {
    final String path = "/01/04/0m/0";

    public String inputA;
    public String inputB;
    public String inputC;
    public String inputD;
    public byte[] data;

    public JsonResult result;

    public RequestService01_040m_0(
            String inputA,
            String inputB,
            String inputC,
            String inputD,
            byte[] data
    ) throws Exception {
        this.inputA = inputA;
        this.inputB = inputB;
        this.inputC = inputC;
        this.inputD = inputD;
        this.data = data;

        // sendRequest reads the fields, not the constructor parameters, so the assignments above
        // have to come first.
        sendRequest(this);
    }

    private final static void sendRequest(final RequestService01_040m_0 s) throws Exception {
        JSONObject inputJO = new JSONObject();

        inputJO.put("a", s.inputA);
        inputJO.put("b", s.inputB);
        inputJO.put("c", s.inputC);
        inputJO.put("d", s.inputD);

        // data is the only byte part; the other three byte slots of postMultipart get null.
        HttpResponse response = TB01HttpUtil.postMultipart(s.path, inputJO, s.data, null, null, null);
        ResponseInfo ri = new ResponseInfo(response);

        JsonResult result = new JsonResult(ri.getBody());

        s.result = new JsonResult(ri.getBody());

        if (s.result.isSuccess()) {

        }
    }
}
