/*
 * Performs one POST to "/01/01/01/0" inside the constructor, sending the text field under "a". It
 * keeps the parsed reply and the reply's "a" string in public fields. The field initializer runs
 * before the constructor body, so the request always sends "test".
 */
package com.zalriza.dkp.al.android.x.tb01.request;

import com.zalriza.dkp.al.android.x.tb01.JsonResult;
import com.zalriza.dkp.al.android.x.tb01.ResponseInfo;
import com.zalriza.dkp.al.android.x.tb01.TB01HttpUtil;

import cz.msebera.android.httpclient.HttpResponse;

import org.json.JSONObject;

public class RequestService01_0101_0 {

	final String path = "/01/01/01/0";

	public String text = "test";

	/** JsonResponse */
	public JsonResult response;

	public String result;

	public RequestService01_0101_0() throws Exception {

		JSONObject data = new JSONObject();
		data.put("a", text);

		HttpResponse httpResponse = TB01HttpUtil.post(path, data);
		ResponseInfo responseInfo = new ResponseInfo(httpResponse);
		TB01HttpUtil.checkResponse(responseInfo);

		response = new JsonResult(responseInfo.getBody());
		result = response.getString("a");
	}
	
}
