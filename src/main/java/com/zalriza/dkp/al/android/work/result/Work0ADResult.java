/*
 * Turns array "a" of a parsed reply into timeline events, each copying six required strings from
 * keys "a" to "f", and also exposes a top-level string under "b".
 */
package com.zalriza.dkp.al.android.work.result;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Work0ADResult extends HttpWorkResult {

    public Work0ADResult() {

    }

    public Work0ADResult(String data) throws JSONException {
        super(data);
    }

    public List<TimeLineEventListItem> toTimeLineEvents() throws JSONException {
        List<TimeLineEventListItem> result = new ArrayList<TimeLineEventListItem>();

        JSONArray jsonArray = data.getJSONArray("a");

        int nCount = jsonArray.length();
        // There is no try block, so one non-object element or one missing key aborts the whole
        // call with JSONException, and no partial list is returned.
        for (int i=0; i<nCount; i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            TimeLineEventListItem timeLineEventListItem = new TimeLineEventListItem(jsonObject);
            result.add(timeLineEventListItem);
        }

        return result;
    }

    /**
     * Reads the top-level "b", not the "b" inside each event.
     */
    public final String getSecondValue() throws JSONException {
        return data.getString("b");
    }

    /**
     * As a non-static inner class, each event holds a reference to its enclosing result and can
     * only be created through an instance of it.
     */
    public class TimeLineEventListItem {

        public String id;
        public String title;
        public String description;
        public String date;
        public String location;
        public String status;

        public TimeLineEventListItem(JSONObject jsonObject) throws JSONException {

            id = jsonObject.getString("a");
            title = jsonObject.getString("b");
            description = jsonObject.getString("c");
            date = jsonObject.getString("d");
            location = jsonObject.getString("e");
            status = jsonObject.getString("f");
        }
    }
}
