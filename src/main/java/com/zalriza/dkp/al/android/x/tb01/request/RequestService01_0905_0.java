/*
 * Posts a keyword and, when the parsed reply reports success, converts the arrays under "a", "b"
 * and "c" into three ContactGroup lists. On failure the three lists stay null and only jsonResult
 * is set.
 */
package com.zalriza.dkp.al.android.x.tb01.request;

import com.zalriza.dkp.al.android.x.tb01.JsonResult;
import com.zalriza.dkp.al.android.x.tb01.ResponseInfo;
import com.zalriza.dkp.al.android.x.tb01.TB01HttpUtil;
import com.zalriza.dkp.al.android.x.tb01.request.obj.ContactGroup;

import cz.msebera.android.httpclient.HttpResponse;

import java.util.List;

import org.json.JSONObject;

public class RequestService01_0905_0 {
	final String path = "/01/09/05/0";
	public String keyword;
	public JsonResult jsonResult;
	public List<ContactGroup> groupsA;
	public List<ContactGroup> groupsB;
	public List<ContactGroup> groupsC;
	public RequestService01_0905_0(String keyword) throws Exception {
		this.keyword = keyword;
		JSONObject jsonObject = new JSONObject();
		// A null keyword drops key "a" from the request, because org.json removes keys that are
		// put with null.
		jsonObject.put("a", keyword);
		HttpResponse httpResponse = TB01HttpUtil.post(path, jsonObject); 
		ResponseInfo info = new ResponseInfo(httpResponse);
		TB01HttpUtil.checkResponse(info);
		jsonResult = new JsonResult(info.getBody());
		if (jsonResult.isSuccess()) {
			groupsA = ContactGroup.fromJsonArray(jsonResult.getJSONArray("a"));
			groupsB = ContactGroup.fromJsonArray(jsonResult.getJSONArray("b"));
			groupsC = ContactGroup.fromJsonArray(jsonResult.getJSONArray("c"));
		}
	}
}
