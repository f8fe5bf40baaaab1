/*
 * Serializes two strings, two lists and two optional numbers into one JSON request, posts it,
 * checks the response and keeps the parsed reply in jsonResult. Everything runs in the
 * constructor. No other result fields are filled, so the caller reads jsonResult afterwards.
 */
package com.zalriza.dkp.al.android.x.tb01.request;

import com.zalriza.dkp.al.android.x.tb01.JsonResult;
import com.zalriza.dkp.al.android.x.tb01.ResponseInfo;
import com.zalriza.dkp.al.android.x.tb01.TB01HttpUtil;
import com.zalriza.dkp.al.android.x.tb01.request.obj.ViewerBoxKeyInfoForBoxing;

import cz.msebera.android.httpclient.HttpResponse;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RequestService01_060a_0 {
	final String path = "/01/06/0a/0";
	public String valueA;
	public String valueB;
	public List<String> listA;
	public List<ViewerBoxKeyInfoForBoxing> listB;
	public Integer sizeOption;
	public Long seqOption;
	public JsonResult jsonResult;

	public RequestService01_060a_0(String valueA, String valueB, List<String> listA, List<ViewerBoxKeyInfoForBoxing> listB, Integer sizeOption, Long seqOption) throws Exception {
		this.valueA = valueA;
		this.valueB = valueB;
		this.listA = listA;
		this.listB = listB;
		this.sizeOption = sizeOption;
		this.seqOption = seqOption;
		// A null list is sent as an empty array, so keys "c" and "d" are always present. A null
		// element inside listB would throw when toJson is called on it.
		JSONArray jsonArrayA = new JSONArray();
		if (listA != null) {
			for (int i = 0; i < listA.size(); i++) {
				jsonArrayA.put(listA.get(i));
			} 
		}
		JSONArray jsonArrayB = new JSONArray();
		if (listB != null) {
			for (int i = 0; i < listB.size(); i++) {
				jsonArrayB.put(listB.get(i).toJson());
			} 
		}
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("a", valueA);
		jsonObject.put("b", valueB);
		jsonObject.put("c", jsonArrayA);
		jsonObject.put("d", jsonArrayB);
		// JSONObject.NULL keeps the key with an explicit null, where a plain null would drop it. A
		// present value goes as its decimal string, so a sizeOption of 20 becomes "20".
		jsonObject.put("e", sizeOption == null ? JSONObject.NULL : sizeOption.toString());
		jsonObject.put("f", seqOption == null ? JSONObject.NULL : seqOption.toString());
		HttpResponse httpResponse = TB01HttpUtil.post(path, jsonObject); 
		ResponseInfo info = new ResponseInfo(httpResponse);
		TB01HttpUtil.checkResponse(info);
		jsonResult = new JsonResult(info.getBody());
		if (jsonResult.isSuccess()) {
		}
	}
}
