/*
 * Posts three string values, keyed "a", "b" and "c", to the "/01/0c/01/0" endpoint in a single
 * request made by the constructor. The parsed reply is kept in result.
 */
package com.zalriza.dkp.al.android.x.tb01.request;

import com.zalriza.dkp.al.android.x.tb01.JsonResult;
import com.zalriza.dkp.al.android.x.tb01.ResponseInfo;
import com.zalriza.dkp.al.android.x.tb01.TB01HttpUtil;

import cz.msebera.android.httpclient.HttpResponse;

import org.json.JSONObject;

/**
 * don't use paging
 */
public class RequestService01_0c01_0 {

	// ================================================================================================================
	// > request
	final String path = "/01/0c/01/0";
	public String first = "";
	public String second = "";
	public String third = "";

	/**
	 * The arguments are copied to the public fields before posting. If posting or
	 * TB01HttpUtil.checkResponse throws, the exception leaves the constructor and no instance is
	 * returned.
	 */
	public RequestService01_0c01_0(String first, String second, String third) throws Exception {
		this.first = first;
		this.second = second;
		this.third = third;

		JSONObject param = new JSONObject();
		param.put("a", first);
		param.put("b", second);
		param.put("c", third);

		HttpResponse response = TB01HttpUtil.post(path, param);

		ResponseInfo responseInfo = new ResponseInfo(response);
		TB01HttpUtil.checkResponse(responseInfo);

		// The constructor does not inspect result; callers read success or failure from it.
		result = new JsonResult(responseInfo.getBody());
	}

	// ================================================================================================================
	// > response
	public JsonResult result;
}
