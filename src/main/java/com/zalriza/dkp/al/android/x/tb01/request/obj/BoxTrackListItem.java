package com.zalriza.dkp.al.android.x.tb01.request.obj;

import com.zalriza.dkp.al.android.x.tb01.util.JsonParam;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One entry of a box's access log (0804): "a" seq, "b" time (sec), "c" box code, "d" actor's
 * photo code, "e" task (what was done), "f" content text, "g".."l" sender, handler and receiver
 * codes and names.
 */
public class BoxTrackListItem {
	private long seq;
	private long dateTime;
	private String mcode;
	private long code;
	private int task;
	private String content;
	private String senderCode;
	private String senderName;
	private String handlerCode;
	private String handlerName;
	private String receiverCode;
	private String receiverName;

	public final long getSeq() { return seq; }
	public final long getDateTime() { return dateTime; }
	public final String getMcode() { return mcode; }
	public final long getCode() { return code; }
	public final int getTask() { return task; }
	public final String getContent() { return content; }
	public final String getSenderCode() { return senderCode; }
	public final String getSenderName() { return senderName; }
	public final String getHandlerCode() { return handlerCode; }
	public final String getHandlerName() { return handlerName; }
	public final String getReceiverCode() { return receiverCode; }
	public final String getReceiverName() { return receiverName; }

	public BoxTrackListItem(JSONObject json) throws JSONException {
		JsonParam p = new JsonParam(json);
		seq = p.getLong("a", 0);
		dateTime = p.getLong("b", 0);
		mcode = p.getString("c");
		code = p.getLong("d", 0);
		task = p.getInt("e", 0);
		content = p.getString("f");
		senderCode = p.getString("g");
		senderName = p.getString("h");
		handlerCode = p.getString("i");
		handlerName = p.getString("j");
		receiverCode = p.getString("k");
		receiverName = p.getString("l");
	}

	/** A null array gives an empty list. */
	public static final List<BoxTrackListItem> fromJsonArray(JSONArray array) throws JSONException {
		List<BoxTrackListItem> list = new ArrayList<BoxTrackListItem>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				list.add(new BoxTrackListItem(array.getJSONObject(i)));
			}
		}
		return list;
	}
}
