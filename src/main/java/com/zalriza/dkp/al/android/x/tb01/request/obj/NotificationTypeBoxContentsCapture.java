/*
 * Parses a box contents capture notice. Box id, captured data and capture time are kept as
 * strings, while the profile arrives as JSON text that is parsed a second time into an
 * AccountProfileInfo.
 */
package com.zalriza.dkp.al.android.x.tb01.request.obj;

import com.zalriza.dkp.al.android.x.tb01.util.JsonParam;

import org.json.JSONObject;

//--------------------------------------------------------------------------------------------------------------------------------------
// 상자 내용 캡처 알림
// 형식 : { a:boxId, b:프로필(JSON 문자열), c:capturedData, d:capturedAt }
//--------------------------------------------------------------------------------------------------------------------------------------
public class NotificationTypeBoxContentsCapture {

	private String             boxId;
	private AccountProfileInfo profileInfo;
	private String             capturedData;
	private String             capturedAt;
	
	public final String getBoxId() { return boxId; }
	public final AccountProfileInfo getProfileInfo() { return profileInfo; }
	public final String getCapturedData() { return capturedData; }
	public final String getCapturedAt() { return capturedAt; }
	
	public NotificationTypeBoxContentsCapture(final JSONObject jsonObject) throws Exception
	{
		JsonParam jp = new JsonParam(jsonObject);
		boxId        = jp.getString("a");
		// Key "b" holds JSON encoded inside a string, so it goes through new JSONObject before
		// AccountProfileInfo gets it. Text that is not a JSON object throws JSONException, and no
		// instance is built.
		profileInfo  = new AccountProfileInfo( new JSONObject(jp.getString("b")) );
		capturedData = jp.getString("c");
		capturedAt   = jp.getString("d");
	}
	
}
