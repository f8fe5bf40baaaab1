/*
 * Builds notification entries from JSON objects whose keys "a" to "e" hold sender id, target id,
 * type code, message and read flag. parseList runs the constructor over each array element,
 * keeping array order.
 */
package com.zalriza.dkp.al.android.x.tb01.request.obj;

import com.zalriza.dkp.al.android.x.tb01.util.JsonParam;
import com.zalriza.dkp.al.android.x.tb01.value.NotificationType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationListItem {

	private long              senderId;
	private long              targetId;
	private NotificationType  type;
	private String            message;
	private boolean           read;
	
	public final long getSenderId() { return senderId; }
	public final long getTargetId() { return targetId; }
	public final NotificationType getType() { return type; }
	public final String getMessage() { return message; }
	public final boolean isRead() { return read; }
	
	public NotificationListItem(final JSONObject jsonObject) throws Exception
	{
		JsonParam jp = new JsonParam(jsonObject);
		senderId = jp.getLong("a", 0L);
		targetId = jp.getLong("b", 0L);
		// The int under "c" is turned into a NotificationType by fromCode, with NONE's own code
		// passed as the second argument to getInt.
		type     = NotificationType.fromCode( jp.getInt("c", NotificationType.NONE.getCode()) );
		message  = jp.getString("d");
		read     = jp.getBoolean("e", false);
	}
	
	public static final List<NotificationListItem> parseList(final JSONArray jsonArray) throws Exception
	{
		final List<NotificationListItem> result = new ArrayList<NotificationListItem>();
		JSONObject jsonObject = null;
		
		// A null array gives an empty list, not null. An element that is not an object makes
		// getJSONObject throw, which fails the whole list.
		if(jsonArray != null)
		{
			for(int nI = 0 ; nI < jsonArray.length() ; nI++)
			{
				jsonObject = jsonArray.getJSONObject(nI);
				result.add( new NotificationListItem(jsonObject) );
			}
		}
		
		return result;
	}
	
}
