/*
 * Parses a key request accept notice that was received, with five values: request id under "a",
 * sender profile under "b", then payload, signature and token under "c" to "e". The profile is
 * nested JSON carried as a string. The other four are stored as the strings read and handed back
 * by the getters.
 */
package com.zalriza.dkp.al.android.x.tb01.request.obj;

import com.zalriza.dkp.al.android.x.tb01.util.JsonParam;

import org.json.JSONObject;

//--------------------------------------------------------------------------------------------------------------------------------------
// 키 요청 수락 수신 알림
// 형식 : { a:requestId, b:senderProfile, c:payload, d:signature, e:token }
//--------------------------------------------------------------------------------------------------------------------------------------
public class NotificationTypeKeyRequestAcceptReceive {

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
	
	public NotificationTypeKeyRequestAcceptReceive(final JSONObject jsonObject) throws Exception
	{
		JsonParam jp = new JsonParam(jsonObject);
		requestId   = jp.getString("a");
		// The profile string is parsed again as a JSON object before AccountProfileInfo reads it.
		// Malformed text ends construction with an exception, so payload, signature and token are
		// never read.
		profileInfo = new AccountProfileInfo( new JSONObject(jp.getString("b")) );
		payload     = jp.getString("c");
		signature   = jp.getString("d");
		token       = jp.getString("e");
	}
	
}
