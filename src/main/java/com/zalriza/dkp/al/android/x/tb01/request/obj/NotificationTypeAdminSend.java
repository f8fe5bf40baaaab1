/*
 * Holds a key and value pair from an admin notice, read from JSON keys "a" and "b" in the
 * constructor and returned unchanged by the getters.
 */
package com.zalriza.dkp.al.android.x.tb01.request.obj;

import com.zalriza.dkp.al.android.x.tb01.util.JsonParam;

import org.json.JSONException;
import org.json.JSONObject;

// --------------------------------------------------------------------------------------------------------------------------
// 관리자 발송 공지
// 형식 : { a:키, b:값 }
// --------------------------------------------------------------------------------------------------------------------------
public class NotificationTypeAdminSend {

	private String adminKey;
	private String adminValue;
	
	public final String getAdminKey()   { return adminKey; }
	public final String getAdminValue() { return adminValue; }
	
	public NotificationTypeAdminSend(final JSONObject jsonObject) throws JSONException
	{
		JsonParam jp = new JsonParam(jsonObject);
		// The constructor declares only JSONException as a checked exception, so a failure reading
		// "a" or "b" reaches callers as that type.
		adminKey   = jp.getString("a");
		adminValue = jp.getString("b");
	}
	
}
