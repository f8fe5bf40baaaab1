/*
 * Posts three strings to the server, runs the shared response check and stores the parsed reply in
 * jsonResult. The callParam argument is only kept on the instance for the caller and is not part
 * of the request.
 */
package com.zalriza.dkp.al.android.x.tb01.request;

import com.zalriza.dkp.al.android.x.X025Activity;
import com.zalriza.dkp.al.android.x.tb01.JsonResult;
import com.zalriza.dkp.al.android.x.tb01.ResponseInfo;
import com.zalriza.dkp.al.android.x.tb01.TB01HttpUtil;

import cz.msebera.android.httpclient.HttpResponse;

import org.json.JSONObject;

public class RequestService01_0901_0 {
	final String path = "/01/09/01/0";
	public String valueA = "";
	public String valueB = "";
	public String valueC = "";
	public X025Activity.CallThreadParam callParam;
	public JsonResult jsonResult;

	public RequestService01_0901_0(String valueA, String valueB, String valueC, X025Activity.CallThreadParam callParam) throws Exception {
		this.valueA = valueA;
		this.valueB = valueB;
		this.valueC = valueC;
		this.callParam = callParam;
		// A null string argument drops its key from the JSON object, because org.json removes keys
		// that are put with null.
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("a", valueA);
		jsonObject.put("b", valueB);
		jsonObject.put("c", valueC);
		HttpResponse httpResponse = TB01HttpUtil.post(path, jsonObject); 
		ResponseInfo info = new ResponseInfo(httpResponse);
		TB01HttpUtil.checkResponse(info);
		jsonResult = new JsonResult(info.getBody());
		if (jsonResult.isSuccess()) {
		}
	}
}
