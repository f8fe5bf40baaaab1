/*
 * Reads a contact group's sequence, name and type from single-letter JSON keys through JsonParam.
 * fromJsonArray applies the constructor to every element of an array and returns the groups in
 * array order.
 */
package com.zalriza.dkp.al.android.x.tb01.request.obj;

import com.zalriza.dkp.al.android.x.tb01.util.JsonParam;
import com.zalriza.dkp.al.android.x.tb01.value.ContactGroupType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactGroup {

	// ================================================================================================================

	private long groupSeq; // a = seq, 연락처 그룹 SEQ
	public final long getGroupSeq() {
		return this.groupSeq;
	}

	private String name; // b = name, 연락처 그룹명
	public final String getName() {
		return this.name;
	}

	private ContactGroupType type; // c = group_type, 연락처 그룹 타입
	public final ContactGroupType getType() {
		return this.type;
	}

	public ContactGroup(JSONObject parameter) throws Exception {
		JsonParam param = new JsonParam(parameter);
		// A missing sequence falls back to 0.
		this.groupSeq = param.getLong("a", 0L);
		this.name = param.getString("b");
		// When "c" is absent the ALL code is passed to fromCode, so such a group takes the ALL
		// type.
		this.type = ContactGroupType.fromCode(param.getInt("c", ContactGroupType.ALL.getCode()));
	}

	// ================================================================================================================

	public static final List<ContactGroup> fromJsonArray(JSONArray array) throws Exception {
		// A null array yields an empty list. An element that is not a JSON object throws from
		// getJSONObject and the whole call fails.
		List<ContactGroup> list = new ArrayList<ContactGroup>();

		if (array != null) {
			for (int i = 0; i < array.length(); i++) {

				JSONObject item = array.getJSONObject(i);
				ContactGroup group = new ContactGroup(item);
				list.add(group);
			}
		}
		return list;
	}

}
