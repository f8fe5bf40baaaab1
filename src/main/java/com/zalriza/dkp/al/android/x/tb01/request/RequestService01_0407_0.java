/*
 * Uploads a byte payload with four strings as a multipart POST and keeps the parsed reply in
 * result. The constructor only stores its arguments and then hands itself to the static
 * sendRequest. That method reads those fields back, so they must be assigned before the call.
 */
package com.zalriza.dkp.al.android.x.tb01.request;

import com.zalriza.dkp.al.android.x.tb01.JsonResult;
import com.zalriza.dkp.al.android.x.tb01.ResponseInfo;
import com.zalriza.dkp.al.android.x.tb01.TB01HttpUtil;

import cz.msebera.android.httpclient.HttpResponse;

import org.json.JSONObject;

public class RequestService01_0407_0 {
    final String path = "/01/04/07/0";

    public String inputA;
    public String inputB;
    public String inputC;
    public String inputD;
    public byte[] data;

    public JsonResult result;

    public RequestService01_0407_0(String inputA, String inputB, String inputC, String inputD, byte[] data)
            throws Exception {
        this.inputA = inputA;
        this.inputB = inputB;
        this.inputC = inputC;
        this.inputD = inputD;
        this.data = data;

        sendRequest(this);
    }

    private final static void sendRequest(final RequestService01_0407_0 s) throws Exception {
        JSONObject inputJO = new JSONObject();
        inputJO.put("a", s.inputA);
        inputJO.put("b", s.inputB);
        inputJO.put("c", s.inputC);
        inputJO.put("d", s.inputD);

        // data goes in the first byte slot of postMultipart and the other three slots are null.
        // The body is parsed straight after the post.
        HttpResponse response = TB01HttpUtil.postMultipart(s.path, inputJO, s.data, null, null, null);
        ResponseInfo ri = new ResponseInfo(response);

        JsonResult result = new JsonResult(ri.getBody());

        s.result = new JsonResult(ri.getBody());

        if (s.result.isSuccess()) {

        }
    }
}
