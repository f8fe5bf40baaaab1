/*
 * Posts six values to "/01/03/01/0" in the constructor: a user id, an optional client token, a
 * service id, an account code, the auth use type code and a memo. It stores the reply's "a" and
 * "b" strings as token and secret.
 */
package com.zalriza.dkp.al.android.x.tb01.request;

import com.zalriza.dkp.al.android.x.tb01.JsonResult;
import com.zalriza.dkp.al.android.x.tb01.ResponseInfo;
import com.zalriza.dkp.al.android.x.tb01.TB01HttpUtil;
import com.zalriza.dkp.al.android.x.tb01.value.AuthUseType;

import cz.msebera.android.httpclient.HttpResponse;

import org.json.JSONObject;

public class RequestService01_0301_0 {
	final String path = "/01/03/01/0";
	
	public String userId;

	/** JsonResponse */
	public JsonResult response;

	public String token;

	public String secret;

	public RequestService01_0301_0(String userId, String clientToken, String useServiceId, String accountCode, AuthUseType authUseType, String memo) throws Exception {
		this.userId = userId;

		JSONObject data = new JSONObject();
		data.put("a", userId);
		// A null client token is sent as an explicit JSON null, because JSONObject.put with a null
		// value removes the key instead of storing it.
		data.put("b", clientToken == null ? JSONObject.NULL : clientToken);
		data.put("c", useServiceId);
		data.put("d", accountCode);
		data.put("e", String.valueOf(authUseType.getCode()));
		data.put("f", memo);

		HttpResponse httpResponse = TB01HttpUtil.post(path, data);
		ResponseInfo responseInfo = new ResponseInfo(httpResponse);
		TB01HttpUtil.checkResponse(responseInfo);

		response = new JsonResult(responseInfo.getBody());

		// These values are read without checking isSuccess, so they depend on what JsonResult
		// returns for any reply.
		this.token = response.getString("a");
		this.secret = response.getString("b");
	}

}
