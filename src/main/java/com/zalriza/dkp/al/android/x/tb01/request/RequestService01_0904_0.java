/*
 * Posts a name and a number, runs the shared response check and keeps the parsed reply in
 * jsonResult. The number is sent as a decimal string, so 7 becomes "7". No result fields are
 * extracted, so callers inspect jsonResult themselves.
 */
package com.zalriza.dkp.al.android.x.tb01.request;

import com.zalriza.dkp.al.android.x.tb01.JsonResult;
import com.zalriza.dkp.al.android.x.tb01.ResponseInfo;
import com.zalriza.dkp.al.android.x.tb01.TB01HttpUtil;

import cz.msebera.android.httpclient.HttpResponse;

import org.json.JSONObject;

public class RequestService01_0904_0 {
	final String path = "/01/09/04/0";
	public String name  = "";
	public long numberValue;
	public JsonResult jsonResult;
	public RequestService01_0904_0(String name, long numberValue) throws Exception {
		this.name = name;
		this.numberValue = numberValue;
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("a", name);
		jsonObject.put("b", String.valueOf(numberValue));
		HttpResponse httpResponse = TB01HttpUtil.post(path, jsonObject); 
		ResponseInfo info = new ResponseInfo(httpResponse);
		TB01HttpUtil.checkResponse(info);
		jsonResult = new JsonResult(info.getBody());
	}
}
