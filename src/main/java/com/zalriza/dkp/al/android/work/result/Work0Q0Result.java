package com.zalriza.dkp.al.android.work.result;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Public share list plus its paging marker, both read from the same reply.
 */
public class Work0Q0Result extends HttpWorkResult {

	public class PublicShareEventListItem {
		public String shareId;
		public String shareTitle;
		public String shareTime;

		/**
		 * All three keys are required; one bad entry fails the whole list.
		 */
		public PublicShareEventListItem(JSONObject obj) throws JSONException {
			shareId = obj.getString("a");
			shareTitle = obj.getString("b");
			shareTime = obj.getString("c");
		}
	}

	public List<PublicShareEventListItem> getPublicShareEvents() throws JSONException {
		List<PublicShareEventListItem> list = new ArrayList<PublicShareEventListItem>();
		JSONArray a = data.getJSONArray("a");
		for (int i = 0; i < a.length(); i++) {
			JSONObject obj = (JSONObject) a.getJSONObject(i);
			PublicShareEventListItem item = new PublicShareEventListItem(obj);
			list.add(item);
		}
		return list;
	}

	/**
	 * Key "b" here is the paging marker, separate from the entry keys inside array "a": how many
	 * entries are left after this page ("0" = no more), or "-1" for a fetch of the newest entries.
	 */
	public final String getMore() throws JSONException {
		return data.getString("b");
	}

}
