/*
 * Sends an OS type code, a name and a token to "/01/01/03/1" during construction. When the reply
 * reports success, it copies the reply's token, enabled flag, message and code into public fields.
 */
package com.zalriza.dkp.al.android.x.tb01.request;

import com.zalriza.dkp.al.android.x.tb01.JsonResult;
import com.zalriza.dkp.al.android.x.tb01.ResponseInfo;
import com.zalriza.dkp.al.android.x.tb01.TB01HttpUtil;
import com.zalriza.dkp.al.android.x.tb01.value.OsType;

import cz.msebera.android.httpclient.HttpResponse;

import org.json.JSONObject;

public class RequestService01_0103_1 {
	final String path = "/01/01/03/1";

	/** OS Type */
	public OsType osType;
	public String name;
	public String token;

	/** JsonResponse */
	public JsonResult response;
	public boolean enabled;
	public String message;
	public String code;

	/**
	 * @param osType OS Type
	 * @param name OS Name
	 * @param token local token
	 */
	public RequestService01_0103_1(OsType osType, String name, String token) throws Exception {

		this.osType = osType;
		this.name = name;

		JSONObject data = new JSONObject();
		// The OS type is sent as its numeric code in decimal string form, so code 2 becomes "2". A
		// null osType throws NullPointerException here, before any request is sent.
		data.put("a", String.valueOf(osType.getCode()));
		data.put("b", name);
		data.put("c", token);

		HttpResponse httpResponse = TB01HttpUtil.post(path, data);
		ResponseInfo responseInfo = new ResponseInfo(httpResponse);
		TB01HttpUtil.checkResponse(responseInfo);

		response = new JsonResult(responseInfo.getBody());

		// On a reply that is not a success, the result fields keep their defaults: token, message
		// and code stay null and enabled stays false.
		if (response.isSuccess()) {
			this.token = response.getString("a");

			enabled = response.getBoolean("b", false);
			message = response.getString("c");
			code = response.getString("d");
		}
	}



}
