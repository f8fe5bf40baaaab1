/*
 * Sends two strings and a serialised key description to the "/01/0d/02/0" endpoint and keeps the
 * reply in result. Three constructors perform the same request and differ only in the caller
 * parameter type they accept. Each constructor stores its caller parameter in the matching field,
 * so exactly one of x005Param, x012Param and x022Param is set and the other two stay null.
 */
package com.zalriza.dkp.al.android.x.tb01.request;

import com.zalriza.dkp.al.android.x.X005Activity;
import com.zalriza.dkp.al.android.x.X012Activity;
import com.zalriza.dkp.al.android.x.X022Activity;
import com.zalriza.dkp.al.android.x.tb01.JsonResult;
import com.zalriza.dkp.al.android.x.tb01.ResponseInfo;
import com.zalriza.dkp.al.android.x.tb01.TB01HttpUtil;
import com.zalriza.dkp.al.android.x.tb01.request.obj.ViewerBoxKeyInfoForBoxing;

import cz.msebera.android.httpclient.HttpResponse;

import org.json.JSONObject;

public class RequestService01_0d02_0 {

	// ================================================================================================================
	// > request
	final String path = "/01/0d/02/0";

	public String first;
	public String second;
	/**
	 * keyInfo is stored before toJson is called, so it is set on every instance that is returned.
	 */
	public ViewerBoxKeyInfoForBoxing keyInfo;
	/**
	 * Only the field matching the constructor that was used is non-null. A caller can tell which
	 * constructor built the object by checking which of these three fields is set.
	 */
	public X005Activity.CallThreadParam x005Param;
	public X012Activity.CallThreadParam x012Param;
	public X022Activity.CallThreadParam x022Param;

	/**
	 * keyInfo must not be null: calling toJson on it throws a NullPointerException before anything
	 * is sent.
	 */
	public RequestService01_0d02_0(String first, String second, ViewerBoxKeyInfoForBoxing param, X005Activity.CallThreadParam thread)
			throws Exception {
		this.first = first;
		this.second = second;
		this.keyInfo = param;
		this.x005Param = thread;

		JSONObject json = new JSONObject();
		json.put("a", first);
		json.put("b", second);
		// The key info is nested under "c" as whatever toJson produces, next to the two plain
		// strings.
		json.put("c", param.toJson()); // to json

		HttpResponse response = TB01HttpUtil.post(path, json);
		ResponseInfo responseInfo = new ResponseInfo(response);
		// An exception from posting or from TB01HttpUtil.checkResponse leaves the constructor, so
		// no instance is returned.
		TB01HttpUtil.checkResponse(responseInfo);

		this.result = new JsonResult(responseInfo.getBody());
		@SuppressWarnings("unused")
		boolean isSuccess = this.result.isSuccess();
	}

	/**
	 * Same request as the first constructor; only the caller parameter is stored in x012Param
	 * instead.
	 */
	public RequestService01_0d02_0(String first, String second, ViewerBoxKeyInfoForBoxing param,
			X012Activity.CallThreadParam thread) throws Exception {
		this.first = first;
		this.second = second;
		this.keyInfo = param;
		this.x012Param = thread;

		JSONObject json = new JSONObject();
		json.put("a", first);
		json.put("b", second);
		json.put("c", param.toJson()); // to json

		HttpResponse response = TB01HttpUtil.post(path, json);
		ResponseInfo responseInfo = new ResponseInfo(response);
		TB01HttpUtil.checkResponse(responseInfo);

		this.result = new JsonResult(responseInfo.getBody());
		@SuppressWarnings("unused")
		boolean isSuccess = this.result.isSuccess();
	}

	/**
	 * Same request again, storing the caller parameter in x022Param.
	 */
	public RequestService01_0d02_0(String first, String second, ViewerBoxKeyInfoForBoxing param,
			X022Activity.CallThreadParam thread) throws Exception {
		this.first = first;
		this.second = second;
		this.keyInfo = param;
		this.x022Param = thread;

		JSONObject json = new JSONObject();
		json.put("a", first);
		json.put("b", second);
		json.put("c", param.toJson()); // to json

		HttpResponse response = TB01HttpUtil.post(path, json);
		ResponseInfo responseInfo = new ResponseInfo(response);
		TB01HttpUtil.checkResponse(responseInfo);

		this.result = new JsonResult(responseInfo.getBody());
		@SuppressWarnings("unused")
		boolean isSuccess = this.result.isSuccess();
	}

	// ================================================================================================================
	// > response
	public JsonResult result;
}
