/*
 * Read-only model of one item of box contents, filled once from a JSON object whose single-letter
 * keys "a" to "m" map, in declaration order, to the thirteen fields. After construction only
 * getters expose them. fromJsonArray turns a JSON array into a list of these models, one per
 * element and in array order.
 */
package com.zalriza.dkp.al.android.x.tb01.obj;

import com.zalriza.dkp.al.android.x.tb01.util.JsonParam;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BoxContentsInfo {
	private long contentsId;
	private int quantity;
	private String name;
	private int sortOrder;
	private String description;
	private long startTime;
	private long endTime;
	private long createTime;
	private long updateTime;
	private long expireTime;
	private long size;
	private boolean enabled;
	private String memo;
	public final long getContentsId() {
		return contentsId;
	}
	public final int getQuantity() {
		return quantity;
	}
	public final String getName() {
		return name;
	}
	public final int getSortOrder() {
		return sortOrder;
	}
	public final String getDescription() {
		return description;
	}
	public final long getStartTime() {
		return startTime;
	}
	public final long getEndTime() {
		return endTime;
	}
	public final long getCreateTime() {
		return createTime;
	}
	public final long getUpdateTime() {
		return updateTime;
	}
	public final long getExpireTime() {
		return expireTime;
	}
	public final long getSize() {
		return size;
	}
	public final boolean isEnabled() {
		return enabled;
	}
	public final String getMemo() {
		return memo;
	}

	public BoxContentsInfo(JSONObject json) throws JSONException {
		JsonParam param = new JsonParam(json);
		// Each numeric read passes 0 and the boolean read passes false as the second argument to
		// JsonParam. The string reads take no second argument.
		contentsId = param.getLong("a", 0);
		quantity = param.getInt("b", 0);
		name = param.getString("c");
		sortOrder = param.getInt("d", 0);
		description = param.getString("e");
		startTime = param.getLong("f", 0);
		endTime = param.getLong("g", 0);
		createTime = param.getLong("h", 0);
		updateTime = param.getLong("i", 0);
		expireTime = param.getLong("j", 0);
		size = param.getLong("k", 0);
		enabled = param.getBoolean("l", false);
		memo = param.getString("m");
	}

	/**
	 * A null array yields an empty list rather than null, so callers can iterate the result
	 * directly. An element that is not an object makes getJSONObject throw JSONException, which
	 * propagates and discards the partial list.
	 */
	public static final List<BoxContentsInfo> fromJsonArray(JSONArray jsonArray) throws JSONException {
		List<BoxContentsInfo> out = new ArrayList<BoxContentsInfo>();
		if (jsonArray != null) {
			for(int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				BoxContentsInfo info = new BoxContentsInfo(jsonObject);
				out.add(info);
			}
		}
		return out;
	}
}
