/*
 * Turns array "a" of a reply into a list of timeline events, each built from the six required
 * string keys "a" to "f" of one array element.
 */
package com.zalriza.dkp.al.android.work.result;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Work0AUResult extends HttpWorkResult {

	/**
	 * Declared as an inner, non-static class, so creating one needs an enclosing Work0AUResult, as
	 * getTimeLineEvents provides.
	 */
	public class TimeLineEventListItem {
		public String eventId;
		public String eventTitle;
		public String eventTime;
		public String eventUser;
		public String eventContent;
		public String eventExtra;

		/**
		 * Any missing key throws JSONException, which also ends getTimeLineEvents without a
		 * partial list.
		 */
		public TimeLineEventListItem(JSONObject obj) throws JSONException {
			eventId = obj.getString("a");
			eventTitle = obj.getString("b");
			eventTime = obj.getString("c");
			eventUser = obj.getString("d");
			eventContent = obj.getString("e");
			eventExtra = obj.getString("f");
		}
	}

	public List<TimeLineEventListItem> getTimeLineEvents() throws JSONException {
		List<TimeLineEventListItem> list = new ArrayList<TimeLineEventListItem>();
		JSONArray a = data.getJSONArray("a");
		for (int i = 0; i < a.length(); i++) {
			JSONObject obj = (JSONObject) a.getJSONObject(i);
			TimeLineEventListItem item = new TimeLineEventListItem(obj);
			list.add(item);
		}
		return list;
	}

}
