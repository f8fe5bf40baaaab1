/*
 * Sends an account id, a code, the auth use type code and a memo to "/01/03/08/0" in the
 * constructor. It then fills code, message and detail from the reply's "a", "b" and "c" strings.
 */
package com.zalriza.dkp.al.android.x.tb01.request;

import com.zalriza.dkp.al.android.x.tb01.JsonResult;
import com.zalriza.dkp.al.android.x.tb01.ResponseInfo;
import com.zalriza.dkp.al.android.x.tb01.TB01HttpUtil;
import com.zalriza.dkp.al.android.x.tb01.value.AuthUseType;

import cz.msebera.android.httpclient.HttpResponse;

import org.json.JSONObject;

public class RequestService01_0308_0 {
	final String path = "/01/03/08/0";
	
	public String accountId;
	
	public String code;

	/** JsonResult */
	public JsonResult response;
	
	public String message;
	
	public String detail;

	public RequestService01_0308_0(String accountId, String code, AuthUseType authUseType, String memo) throws Exception {

		this.accountId = accountId;

		JSONObject data = new JSONObject();
		data.put("a", accountId);
		data.put("b", code);
		data.put("c", String.valueOf(authUseType.getCode()));
		data.put("d", memo);

		HttpResponse httpResponse = TB01HttpUtil.post(path, data);
		ResponseInfo responseInfo = new ResponseInfo(httpResponse);
		TB01HttpUtil.checkResponse(responseInfo);

		response = new JsonResult(responseInfo.getBody());
		
		// The code field is set only from the reply. The code argument is sent in the body but
		// never stored.
		this.code = response.getString("a");
		message = response.getString("b");
		detail = response.getString("c");
	}

}
