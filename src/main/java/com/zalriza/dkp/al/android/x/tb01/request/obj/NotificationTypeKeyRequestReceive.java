/*
 * Parses a key request notice that was received: "a" is the request id, "b" a sender profile given
 * as JSON text, and "c" to "e" are payload, signature and token strings. Only the profile is
 * converted further, into an AccountProfileInfo.
 */
package com.zalriza.dkp.al.android.x.tb01.request.obj;

import com.zalriza.dkp.al.android.x.tb01.util.JsonParam;

import org.json.JSONObject;

//--------------------------------------------------------------------------------------------------------------------------------------
// 키 요청 수신 알림
//--------------------------------------------------------------------------------------------------------------------------------------
public class NotificationTypeKeyRequestReceive {

	private String             requestId;
	private AccountProfileInfo profileInfo;
	private String             payload;
	private String             signature;
	private String             token;
	
	public final String getRequestId() { return requestId; }
	public final AccountProfileInfo getProfileInfo() { return profileInfo; }
	public final String getPayload() { return payload; }
	public final String getSignature() { return signature; }
	public final String getToken() { return token; }
	
	public NotificationTypeKeyRequestReceive(final JSONObject jsonObject) throws Exception
	{
		JsonParam jp = new JsonParam(jsonObject);
		requestId   = jp.getString("a");
		// The profile comes as a string and must itself parse as a JSON object. Otherwise the
		// JSONException thrown here stops construction.
		profileInfo = new AccountProfileInfo( new JSONObject(jp.getString("b")) );
		payload     = jp.getString("c");
		signature   = jp.getString("d");
		token       = jp.getString("e");
	}
	
}
