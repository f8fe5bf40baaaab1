package com.zalriza.dkp.al.android.x.tb01.request.obj;

import com.zalriza.dkp.al.android.x.tb01.util.JsonParam;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One box of my box list (0802), the columns of TB_MANAGE: "a" list item seq, "b" box code,
 * "c" box status, "d" title content type code, "e" title content file name, "f" box size in
 * bytes, "g" created and "h" expiry time (sec since 1970, 0 = none), "i" box URL.
 */
public class MemberBoxListItem {
	private long boxListItemSeq;
	private String boxCode;
	private int boxStatus;
	private int titleBoxContentsType;
	private String titleBoxContentsOriginalFileName;
	private long boxByteSize;
	private long boxCreateDateTimeSecSince1970;
	private long boxExpireDateTimeSecSince1970;
	private String boxUrl;

	public final long getBoxListItemSeq() { return boxListItemSeq; }
	public final String getBoxCode() { return boxCode; }
	public final int getBoxStatus() { return boxStatus; }
	public final int getTitleBoxContentsType() { return titleBoxContentsType; }
	public final String getTitleBoxContentsOriginalFileName() { return titleBoxContentsOriginalFileName; }
	public final long getBoxByteSize() { return boxByteSize; }
	public final long getBoxCreateDateTimeSecSince1970() { return boxCreateDateTimeSecSince1970; }
	public final long getBoxExpireDateTimeSecSince1970() { return boxExpireDateTimeSecSince1970; }
	public final String getBoxUrl() { return boxUrl; }

	public MemberBoxListItem(JSONObject json) throws JSONException {
		JsonParam p = new JsonParam(json);
		boxListItemSeq = p.getLong("a", 0);
		boxCode = p.getString("b");
		boxStatus = p.getInt("c", 0);
		titleBoxContentsType = p.getInt("d", 0);
		titleBoxContentsOriginalFileName = p.getString("e");
		boxByteSize = p.getLong("f", 0);
		boxCreateDateTimeSecSince1970 = p.getLong("g", 0);
		boxExpireDateTimeSecSince1970 = p.getLong("h", 0);
		boxUrl = p.getString("i");
	}

	/** A null array gives an empty list. */
	public static final List<MemberBoxListItem> fromJsonArray(JSONArray array) throws JSONException {
		List<MemberBoxListItem> list = new ArrayList<MemberBoxListItem>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				list.add(new MemberBoxListItem(array.getJSONObject(i)));
			}
		}
		return list;
	}
}
