/*
 * Turns array "a" of a parsed reply into notice items, each copying five required strings from
 * keys "a" to "e", and also exposes a top-level string under "b".
 */
package com.zalriza.dkp.al.android.work.result;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Work0A8Result extends HttpWorkResult {

    public Work0A8Result() {

    }

    public Work0A8Result(String data) throws JSONException {
        super(data);
    }

    public List<NoticeListItem> toNoticeItems() throws JSONException {
        List<NoticeListItem> result = new ArrayList<NoticeListItem>();

        JSONArray jsonArray = data.getJSONArray("a");

        int nCount = jsonArray.length();
        // There is no try block, so one bad element or one missing key aborts the whole call with
        // JSONException, and no partial list is returned.
        for (int i=0; i<nCount; i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            NoticeListItem noticeListItemListItem = new NoticeListItem(jsonObject);
            result.add(noticeListItemListItem);
        }

        return result;
    }

    /**
     * Reads the top-level "b", not the "b" inside each item.
     */
    public final String getSecondValue() throws JSONException {
        return data.getString("b");
    }

    /**
     * As a non-static inner class, each item holds a reference to its enclosing result.
     */
    public class NoticeListItem {

        public String id;
        public String title;
        public String content;
        public String date;
        public String writer;

        public NoticeListItem(JSONObject jsonObject) throws JSONException {

            id = jsonObject.getString("a");
            title = jsonObject.getString("b");
            content = jsonObject.getString("c");
            date = jsonObject.getString("d");
            writer = jsonObject.getString("e");
        }
    }
}
