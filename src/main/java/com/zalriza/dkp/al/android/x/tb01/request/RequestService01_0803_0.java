/*
 * Posts a keyword and a sequence number, runs the shared response check and keeps the parsed reply
 * in jsonResult. The number is sent as a decimal string. No other result fields are extracted, so
 * callers read jsonResult directly.
 */
package com.zalriza.dkp.al.android.x.tb01.request;

import com.zalriza.dkp.al.android.x.tb01.JsonResult;
import com.zalriza.dkp.al.android.x.tb01.ResponseInfo;
import com.zalriza.dkp.al.android.x.tb01.TB01HttpUtil;

import cz.msebera.android.httpclient.HttpResponse;

import org.json.JSONObject;

public class RequestService01_0803_0 {
	final String path = "/01/08/03/0";
	public String keyword;
	public long seqNo;
	public JsonResult jsonResult;
	public RequestService01_0803_0(String keyword, long seqNo) throws Exception {
		this.keyword = keyword;
		this.seqNo = seqNo;
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("a", keyword);
		jsonObject.put("b", String.valueOf(seqNo));
		HttpResponse httpResponse = TB01HttpUtil.post(path, jsonObject); 
		ResponseInfo info = new ResponseInfo(httpResponse);
		TB01HttpUtil.checkResponse(info);
		jsonResult = new JsonResult(info.getBody());
		if (jsonResult.isSuccess()) {
		}
	}
}
