/*
 * Sends two strings to a fixed path. When the reply reports success, it turns the JSON array under
 * key a into AccountSearch objects via AccountSearch.fromJsonArray.
 */
package com.zalriza.dkp.al.android.x.tb01.request;

import com.zalriza.dkp.al.android.x.tb01.JsonResult;
import com.zalriza.dkp.al.android.x.tb01.ResponseInfo;
import com.zalriza.dkp.al.android.x.tb01.TB01HttpUtil;
import com.zalriza.dkp.al.android.x.tb01.request.obj.AccountSearch;

import cz.msebera.android.httpclient.HttpResponse;

import java.util.List;

import org.json.JSONObject;

public class RequestService01_040i_0 {
    final String path = "/01/04/0i/0";

    public String inputA;
    public String inputB;

    public List<AccountSearch> accountSearches;

    public JsonResult result;

    public RequestService01_040i_0(
            String inputA,
            String inputB
    ) throws Exception {
        this.inputA = inputA;
        this.inputB = inputB;

        JSONObject inputJO = new JSONObject();

        inputJO.put("a", inputA);
        inputJO.put("b", inputB);

        HttpResponse response = TB01HttpUtil.post(path, inputJO);
        ResponseInfo ri = new ResponseInfo(response);

        TB01HttpUtil.checkResponse(ri);

        result = new JsonResult(ri.getBody());

        if (result.isSuccess()) {
            // accountSearches stays null on a non-success reply, so callers must tell that case
            // apart from whatever fromJsonArray returns for an empty array.
            accountSearches  = AccountSearch.fromJsonArray(result.getJSONArray("a"));
        }
    }


}
