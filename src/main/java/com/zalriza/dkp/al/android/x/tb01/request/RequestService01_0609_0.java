/*
 * Posts three string arguments as a JSON object to a fixed server path, runs the shared response
 * check, and copies three strings and one array out of the parsed reply into public fields. All
 * the work happens in the constructor, so a built instance already holds both the request and the
 * result.
 */
package com.zalriza.dkp.al.android.x.tb01.request;

import com.zalriza.dkp.al.android.x.tb01.JsonResult;
import com.zalriza.dkp.al.android.x.tb01.ResponseInfo;
import com.zalriza.dkp.al.android.x.tb01.TB01HttpUtil;

import cz.msebera.android.httpclient.HttpResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class RequestService01_0609_0 {
	final String path = "/01/06/09/0";
	public String valueA;
	public String valueB;
	public String valueC;
	public JsonResult jsonResult;
	public String resultA;
	public String resultB;
	public String resultC;
	public JSONArray resultList;
	public RequestService01_0609_0(String valueA, String valueB, String valueC) throws Exception {
		this.valueA = valueA;
		this.valueB = valueB;
		this.valueC = valueC;
		// With org.json, putting a null value drops the key, so a null argument is left out of the
		// request instead of being sent as null.
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("a", valueA);
		jsonObject.put("b", valueB);
		jsonObject.put("c", valueC);
		HttpResponse httpResponse = TB01HttpUtil.post(path, jsonObject); 
		ResponseInfo info = new ResponseInfo(httpResponse);
		TB01HttpUtil.checkResponse(info);
		jsonResult = new JsonResult(info.getBody());
		// The result fields are read whenever checkResponse returns, with no isSuccess test first.
		resultA = jsonResult.getString("a");
		resultB = jsonResult.getString("b");
		resultC = jsonResult.getString("c");
		resultList = jsonResult.getJSONArray("d");
	}
}
