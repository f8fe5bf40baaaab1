/*
 * Reads a sign-up notice that carries one account id, taken as a string from JSON key "a".
 */
package com.zalriza.dkp.al.android.x.tb01.request.obj;

import com.zalriza.dkp.al.android.x.tb01.util.JsonParam;

import org.json.JSONException;
import org.json.JSONObject;

//--------------------------------------------------------------------------------------------------------------------------------------
// 회원가입 알림
//--------------------------------------------------------------------------------------------------------------------------------------
public class NotificationTypeSignUp {

	private String accountId;
	
	public final String getAccountId() { return accountId; }
	
	public NotificationTypeSignUp(final JSONObject jsonObject) throws JSONException
	{
		JsonParam jp = new JsonParam(jsonObject);
		// The id stays a string here, unlike the long sender and target ids read by
		// NotificationListItem.
		accountId     = jp.getString("a");
	}
	
}
