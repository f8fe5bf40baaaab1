/*
 * Fetches key data for an account in a given key form from "/01/04/00/0". The constructor sends
 * the account id and the form's numeric code as a string, and on success keeps the reply's "a"
 * object in keyJson.
 */
package com.zalriza.dkp.al.android.x.tb01.request;

import com.zalriza.dkp.al.android.x.tb01.JsonResult;
import com.zalriza.dkp.al.android.x.tb01.ResponseInfo;
import com.zalriza.dkp.al.android.x.tb01.TB01HttpUtil;
import com.zalriza.dkp.al.android.x.tb01.value.KeyFormType;

import cz.msebera.android.httpclient.HttpResponse;

import org.json.JSONObject;

public class RequestService01_0400_0 {

	final String path = "/01/04/00/0";

	public String accountId;
	public KeyFormType keyFormType;

	public JSONObject keyJson;

	public RequestService01_0400_0(String accountId, KeyFormType keyFormType) throws Exception {

		super();
		this.accountId = accountId;
		this.keyFormType = keyFormType;

		JSONObject data = new JSONObject();
		data.put("a", accountId);
		data.put("b", String.valueOf(keyFormType.getCode()));

		HttpResponse httpResponse = TB01HttpUtil.post(path, data);
		ResponseInfo responseInfo = new ResponseInfo(httpResponse);
		TB01HttpUtil.checkResponse(responseInfo);

		// The JsonResult is local, so only keyJson outlives the constructor, and keyJson stays
		// null when the reply is not a success.
		JsonResult response = new JsonResult(responseInfo.getBody());
		if (response.isSuccess()) {
			keyJson = response.getJSONObject("a");
		}
	}

}
