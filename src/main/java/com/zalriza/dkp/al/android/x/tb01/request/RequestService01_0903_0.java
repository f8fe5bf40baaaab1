/*
 * Posts two strings and, when the parsed reply reports success, parses the string under "a" into
 * valueLong. On failure valueLong stays 0.
 */
package com.zalriza.dkp.al.android.x.tb01.request;

import com.zalriza.dkp.al.android.x.tb01.JsonResult;
import com.zalriza.dkp.al.android.x.tb01.ResponseInfo;
import com.zalriza.dkp.al.android.x.tb01.TB01HttpUtil;

import cz.msebera.android.httpclient.HttpResponse;

import org.json.JSONObject;

public class RequestService01_0903_0 {
	final String path = "/01/09/03/0";
	public String valueA = "";
	public String valueB = "";
	public JsonResult jsonResult;
	public long valueLong;

	public RequestService01_0903_0(String valueA, String valueB) throws Exception {
		this.valueA = valueA;
		this.valueB = valueB;
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("a", valueA);
		jsonObject.put("b", valueB);
		HttpResponse httpResponse = TB01HttpUtil.post(path, jsonObject); 
		ResponseInfo info = new ResponseInfo(httpResponse);
		TB01HttpUtil.checkResponse(info);
		jsonResult = new JsonResult(info.getBody());
		if (jsonResult.isSuccess()) {
			// Long.parseLong throws NumberFormatException on a non-numeric value such as "12a", so
			// the constructor throws instead of returning.
			valueLong = Long.parseLong(jsonResult.getString("a"));
		}
	}
}
