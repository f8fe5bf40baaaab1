/*
 * Posts an account id and a value as keys "a" and "b" to "/01/03/04/0" in the constructor, storing
 * the inputs and the parsed JsonResult. Reading anything from the reply is left to the caller
 * through response.
 */
package com.zalriza.dkp.al.android.x.tb01.request;

import com.zalriza.dkp.al.android.x.tb01.JsonResult;
import com.zalriza.dkp.al.android.x.tb01.ResponseInfo;
import com.zalriza.dkp.al.android.x.tb01.TB01HttpUtil;

import cz.msebera.android.httpclient.HttpResponse;

import org.json.JSONObject;

public class RequestService01_0304_0 {
	final String path = "/01/03/04/0";

	public String accountId;

	public String value;

	/** JsonResponse */
	public JsonResult response;

	public RequestService01_0304_0(String accountIdBefore, String valueBefore) throws Exception {

		this.accountId = accountIdBefore;
		this.value = valueBefore;

		JSONObject data = new JSONObject();
		// Nulls here drop the key rather than sending JSON null, because JSONObject.put with null
		// removes it.
		data.put("a", this.accountId);
		data.put("b", this.value);

		HttpResponse httpResponse = TB01HttpUtil.post(path, data);
		ResponseInfo responseInfo = new ResponseInfo(httpResponse);
		TB01HttpUtil.checkResponse(responseInfo);

		response = new JsonResult(responseInfo.getBody());
	}

}
