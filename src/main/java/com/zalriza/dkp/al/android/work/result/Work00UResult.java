/*
 * Reads entries from the payload: each element of the array under a becomes a KeyRequestListItem,
 * and b is a required string.
 */
package com.zalriza.dkp.al.android.work.result;

import com.zalriza.dkp.al.android.work.KeyRequestListItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Work00UResult extends HttpWorkResult {
	public Work00UResult() {
		super();
	}

	public Work00UResult(String s) throws JSONException {
		super(s);
	}

	/**
	 * A new list per call, in array order; a missing array or a bad element throws JSONException
	 * and no list is returned.
	 */
	public List<KeyRequestListItem> getItems() throws JSONException {
		final List<KeyRequestListItem> items = new ArrayList<KeyRequestListItem>();
		final JSONArray list = data.getJSONArray("a");
		for (int i = 0; i < list.length(); i++) {
			final JSONObject item = list.getJSONObject(i);
			items.add(new KeyRequestListItem(item));
		}
		return items;
	}
	
	public final String getB() throws JSONException {
		return data.getString("b");
	}
}
