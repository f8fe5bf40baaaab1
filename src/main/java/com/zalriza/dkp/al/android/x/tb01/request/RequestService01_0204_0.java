/*
 * Asks "/01/02/04/0" for a named key of an account in a given key form, sending all three values
 * from the constructor. On success the reply's "a" object is kept, and getAccountPublicKey
 * converts it into an AccountPublicKey on demand.
 */
package com.zalriza.dkp.al.android.x.tb01.request;

import com.zalriza.dkp.al.android.x.tb01.JsonResult;
import com.zalriza.dkp.al.android.x.tb01.ResponseInfo;
import com.zalriza.dkp.al.android.x.tb01.TB01HttpUtil;
import com.zalriza.dkp.al.android.x.tb01.request.obj.AccountPublicKey;
import com.zalriza.dkp.al.android.x.tb01.value.KeyFormType;

import cz.msebera.android.httpclient.HttpResponse;

import org.json.JSONObject;

public class RequestService01_0204_0 {

	final String path = "/01/02/04/0";

	public String accountId;

	public String keyName;

	public KeyFormType keyFormType;

	/** JsonResponse */
	public JsonResult response;
	
	public JSONObject accountKeyJson;

	public RequestService01_0204_0(String accountId, String keyName, KeyFormType keyFormType) throws Exception {

		super();
		this.accountId = accountId;
		this.keyName = keyName;
		this.keyFormType = keyFormType;

		JSONObject data = new JSONObject();
		data.put("a", accountId);
		data.put("b", keyName);
		// The key form travels as its numeric code in decimal string form.
		data.put("c", String.valueOf(keyFormType.getCode()));

		HttpResponse httpResponse = TB01HttpUtil.post(path, data);
		ResponseInfo responseInfo = new ResponseInfo(httpResponse);
		TB01HttpUtil.checkResponse(responseInfo);

		response = new JsonResult(responseInfo.getBody());

		if (response.isSuccess()) {
			// accountKeyJson stays null unless the reply reports success, so getAccountPublicKey
			// depends on a successful call.
			accountKeyJson = response.getJSONObject("a");
			
		}
	}

	/** Result Object */
	public final AccountPublicKey getAccountPublicKey() throws Exception {
		// Parses the stored JSON again on each call; nothing is cached.
		return AccountPublicKey.fromJson(accountKeyJson);
	}

}
