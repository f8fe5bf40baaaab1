/*
 * Sends account details with a public key as a multipart POST to "/01/04/02/1". The constructor
 * copies every argument into public fields. The static sendRequest then reads those fields back
 * from the instance, puts eight text values under keys "a" to "h" and passes payload along with
 * them. On a successful reply, the reply's "a" object is stored in resultJson.
 */
package com.zalriza.dkp.al.android.x.tb01.request;

import com.zalriza.dkp.al.android.x.tb01.JsonResult;
import com.zalriza.dkp.al.android.x.tb01.ResponseInfo;
import com.zalriza.dkp.al.android.x.tb01.TB01HttpUtil;
import com.zalriza.dkp.al.android.x.tb01.value.AccountIdType;

import cz.msebera.android.httpclient.HttpResponse;

import org.json.JSONObject;

public class RequestService01_0402_1 {

	final String path = "/01/04/02/1";
	public String accountId;
	public String publicKey;
	public AccountIdType accountIdType;
	public String name;
	public String email;
	public String phone;
	public String address;
	public String memo;
	public byte[] payload;

	public JsonResult response;
	public JSONObject resultJson;

	public RequestService01_0402_1(String accountId, String publicKey, AccountIdType accountIdType,
			String name, String email, String phone, String address, String memo, byte[] payload) throws Exception {

		this.accountId = accountId;
		this.publicKey = publicKey;
		this.accountIdType = accountIdType;
		this.name = name;
		this.email = email;
		this.phone = phone;
		this.address = address;
		this.memo = memo;
		this.payload = payload;

		// sendRequest reads the fields assigned just above, so those assignments must stay before
		// this call.
		sendRequest(this);
	}

	private static final void sendRequest(RequestService01_0402_1 request) throws Exception {

		JSONObject data = new JSONObject();
		data.put("a", request.accountId);
		data.put("b", request.publicKey);
		// A null accountIdType throws NullPointerException here, before anything is sent.
		data.put("c", String.valueOf(request.accountIdType.getCode()));
		data.put("d", request.name);
		data.put("e", request.email);
		data.put("f", request.phone);
		data.put("g", request.address);
		data.put("h", request.memo);

		// The three trailing arguments are passed as null. No checkResponse call follows, so the
		// body is parsed directly.
		HttpResponse httpResponse = TB01HttpUtil.postMultipart(request.path, data, request.payload, null, null,
				null);
		ResponseInfo responseInfo = new ResponseInfo(httpResponse);
		// The body is parsed twice from the same text: result is used only to read "a", while
		// request.response is the object exposed to callers.
		JsonResult result = new JsonResult(responseInfo.getBody());

		request.response = new JsonResult(responseInfo.getBody());
		if (request.response.isSuccess()) {
			request.resultJson = result.getJSONObject("a");
		}
	}
}
