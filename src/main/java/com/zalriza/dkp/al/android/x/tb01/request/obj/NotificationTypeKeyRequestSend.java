package com.zalriza.dkp.al.android.x.tb01.request.obj;

import com.zalriza.dkp.al.android.x.tb01.util.JsonParam;

import org.json.JSONObject;

/**
 * Payload of a KEY_REQUEST_SEND notice (my own request for a box key): "a" token code, "b"
 * profile image code of the box owner, "c" box code, "d" expiry time, "e" detail message.
 */
public class NotificationTypeKeyRequestSend {
	private String tokenCode;
	private String profileImageCode;
	private String boxCode;
	private String expiryTime;
	private String detailMessage;

	public final String getTokenCode() { return tokenCode; }
	public final String getProfileImageCode() { return profileImageCode; }
	public final String getBoxCode() { return boxCode; }
	public final String getExpiryTime() { return expiryTime; }
	public final String getDetailMessage() { return detailMessage; }

	public NotificationTypeKeyRequestSend(final JSONObject jsonObject) throws Exception {
		JsonParam jp = new JsonParam(jsonObject);
		tokenCode = jp.getString("a");
		profileImageCode = jp.getString("b");
		boxCode = jp.getString("c");
		expiryTime = jp.getString("d");
		detailMessage = jp.getString("e");
	}
}
