/*
 * Posts three strings and, when the parsed reply reports success, keeps the string under "a" in
 * resultValue; otherwise resultValue stays null. The request runs entirely in the constructor.
 */
package com.zalriza.dkp.al.android.x.tb01.request;

import com.zalriza.dkp.al.android.x.tb01.JsonResult;
import com.zalriza.dkp.al.android.x.tb01.ResponseInfo;
import com.zalriza.dkp.al.android.x.tb01.TB01HttpUtil;

import cz.msebera.android.httpclient.HttpResponse;

import org.json.JSONObject;

public class RequestService01_0900_0 {
	final String path = "/01/09/00/0";
	/**
	 * The constructor always replaces these empty-string defaults with its arguments, so a null
	 * argument leaves the field null.
	 */
	public String valueA = "";
	public String valueB = "";
	public String valueC = "";
	public JsonResult jsonResult;
	public String resultValue;

	public RequestService01_0900_0(String valueA, String valueB, String valueC) throws Exception {
		this.valueA = valueA;
		this.valueB = valueB;
		this.valueC = valueC;
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("a", valueA);
		jsonObject.put("b", valueB);
		jsonObject.put("c", valueC);
		HttpResponse httpResponse = TB01HttpUtil.post(path, jsonObject); 
		ResponseInfo info = new ResponseInfo(httpResponse);
		TB01HttpUtil.checkResponse(info);
		jsonResult = new JsonResult(info.getBody());
		if (jsonResult.isSuccess()) {
			resultValue = jsonResult.getString("a");
		}
	}
}
