/*
 * Read-only model of a box, built once from a JSON object in which keys "a" to "j" map, in field
 * order, to ten values. These are the id, type, owner id, title, description, four timestamps and
 * the lock flag, and only getters expose them.
 */
package com.zalriza.dkp.al.android.x.tb01.obj;

import com.zalriza.dkp.al.android.x.tb01.util.JsonParam;

import org.json.JSONException;
import org.json.JSONObject;

public class BoxInfo {
	private long boxId;
	private int boxType;
	private long ownerId;
	private String title;
	private String description;
	private long createTime;
	private long updateTime;
	private long openTime;
	private long closeTime;
	private boolean locked;
	public final long getBoxId() {
		return boxId;
	}
	public final int getBoxType() {
		return boxType;
	}
	public final long getOwnerId() {
		return ownerId;
	}
	public final String getTitle() {
		return title;
	}
	public final String getDescription() {
		return description;
	}
	public final long getCreateTime() {
		return createTime;
	}
	public final long getUpdateTime() {
		return updateTime;
	}
	public final long getOpenTime() {
		return openTime;
	}
	public final long getCloseTime() {
		return closeTime;
	}
	public final boolean isLocked() {
		return locked;
	}

	public BoxInfo(JSONObject json) throws JSONException {
		JsonParam param = new JsonParam(json);
		// Numeric reads pass 0 and the lock read passes false as the second argument to JsonParam.
		// Strings are read with getString alone.
		boxId = param.getLong("a", 0);
		boxType = param.getInt("b", 0);
		ownerId = param.getLong("c", 0);
		title = param.getString("d");
		description = param.getString("e");
		createTime = param.getLong("f", 0);
		updateTime = param.getLong("g", 0);
		openTime = param.getLong("h", 0);
		closeTime = param.getLong("i", 0);
		locked = param.getBoolean("j", false);
	}
}
