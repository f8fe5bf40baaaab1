/*
 * Reads an app update notice from JSON: program id under "a", version under "b" and download URL
 * under "c", each kept as a string.
 */
package com.zalriza.dkp.al.android.x.tb01.request.obj;

import com.zalriza.dkp.al.android.x.tb01.util.JsonParam;

import org.json.JSONException;
import org.json.JSONObject;

// --------------------------------------------------------------------------------------------------------------------------
// 앱 업데이트를 위한 공지
// 형식 : {a:프로그램아이디, b:버젼, c:다운로드URL }
// --------------------------------------------------------------------------------------------------------------------------
public class NotificationTypeProgramUpdate {

	private String  programId;
	private String  version;
	private String  downloadUrl;
	//
	public final String  getProgramId() { return programId; }
	public final String  getVersion() { return version; }
	public final String  getDownloadUrl() { return downloadUrl; }
	
	public NotificationTypeProgramUpdate(final JSONObject jsonObject) throws JSONException
	{
		JsonParam jp = new JsonParam(jsonObject);
		programId   = jp.getString("a");
		// The version is stored as text with no parsing, so values such as "1.10" and "1.9" are
		// not ordered numerically by this class.
		version     = jp.getString("b");
		downloadUrl = jp.getString("c");
	}
	
}
