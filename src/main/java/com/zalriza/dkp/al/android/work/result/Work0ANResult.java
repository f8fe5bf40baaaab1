package com.zalriza.dkp.al.android.work.result;

import com.zalriza.dkp.al.android.work.BoxDataKeyOwnerListItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The key owners of one box, listed in data "b" as in Work0AOResult.
 */
public class Work0ANResult extends HttpWorkResult {

	public Work0ANResult() {
	}

	public Work0ANResult(String s) throws JSONException {
		super(s);
	}

	public List<BoxDataKeyOwnerListItem> getKeyOwnerList() throws JSONException {
		List<BoxDataKeyOwnerListItem> list = new ArrayList<BoxDataKeyOwnerListItem>();
		JSONArray array = data.getJSONArray("b");
		for (int i = 0; i < array.length(); i++) {
			list.add(new BoxDataKeyOwnerListItem(array.getJSONObject(i)));
		}
		return list;
	}
}
