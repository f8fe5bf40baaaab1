/*
 * Posts a name and three long values, runs the shared response check and keeps the parsed reply in
 * jsonResult without extracting fields. Each long is sent as a decimal string. Every step runs in
 * the constructor, so a built instance holds both the request and the reply.
 */
package com.zalriza.dkp.al.android.x.tb01.request;

import com.zalriza.dkp.al.android.x.tb01.JsonResult;
import com.zalriza.dkp.al.android.x.tb01.ResponseInfo;
import com.zalriza.dkp.al.android.x.tb01.TB01HttpUtil;

import cz.msebera.android.httpclient.HttpResponse;

import org.json.JSONObject;

public class RequestService01_0906_1 {
	final String path = "/01/09/06/1";
	public String name = "";
	public long valueA;
	public long valueB;
	public long valueC;
	public JsonResult jsonResult;
	public RequestService01_0906_1(String name, long valueA, long valueB, long valueC) throws Exception {
		this.name = name;
		this.valueA = valueA;
		this.valueB = valueB;
		this.valueC = valueC;
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("a", name);
		// String.valueOf covers the full long range and keeps the sign, so -5 goes out as "-5".
		jsonObject.put("b", String.valueOf(valueA));
		jsonObject.put("c", String.valueOf(valueB));
		jsonObject.put("d", String.valueOf(valueC));
		HttpResponse httpResponse = TB01HttpUtil.post(path, jsonObject); 
		ResponseInfo info = new ResponseInfo(httpResponse);
		TB01HttpUtil.checkResponse(info);
		jsonResult = new JsonResult(info.getBody());
	}
}
