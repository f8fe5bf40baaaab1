/*
 * Parses a key request accept notice on the sending side, with the same five keys as the receive
 * variant: request id, sender profile, payload, signature and token. Only the profile is decoded
 * further, from a JSON string into AccountProfileInfo. The other values are stored as the strings
 * read.
 */
package com.zalriza.dkp.al.android.x.tb01.request.obj;

import com.zalriza.dkp.al.android.x.tb01.util.JsonParam;

import org.json.JSONObject;

//--------------------------------------------------------------------------------------------------------------------------------------
// 키 요청 수락 발신 알림
// 형식 : { a:requestId, b:senderProfile, c:payload, d:signature, e:token }
//--------------------------------------------------------------------------------------------------------------------------------------
public class NotificationTypeKeyRequestAcceptSend {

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
	
	public NotificationTypeKeyRequestAcceptSend(final JSONObject jsonObject) throws Exception
	{
		JsonParam jp = new JsonParam(jsonObject);
		requestId   = jp.getString("a");
		// Key "b" carries a JSON object serialized as text, hence the extra new JSONObject step.
		// If that parse throws, the constructor fails and the remaining fields are left unread.
		profileInfo = new AccountProfileInfo( new JSONObject(jp.getString("b")) );
		payload     = jp.getString("c");
		signature   = jp.getString("d");
		token       = jp.getString("e");
	}
	
}
