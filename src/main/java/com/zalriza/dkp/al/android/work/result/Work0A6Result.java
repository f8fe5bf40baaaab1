/*
 * Turns array "a" of a parsed reply into tip items, each copying six required strings from keys
 * "a" to "f", and also exposes a top-level string under "b".
 */
package com.zalriza.dkp.al.android.work.result;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Work0A6Result extends HttpWorkResult {

    public Work0A6Result() {

    }

    public Work0A6Result(String data) throws JSONException {
        super(data);
    }

    public List<TipsListItem> toTipsItems() throws JSONException {
        List<TipsListItem> result = new ArrayList<TipsListItem>();

        JSONArray jsonArray = data.getJSONArray("a");

        int nCount = jsonArray.length();
        // There is no try block, so one bad element or one missing key aborts the whole call with
        // JSONException, and no partial list is returned.
        for (int i=0; i<nCount; i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            TipsListItem tipsListItem = new TipsListItem(jsonObject);
            result.add(tipsListItem);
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
    public class TipsListItem {

        public String id;
        public String title;
        public String content;
        public String category;
        public String author;
        public String updatedAt;

        public TipsListItem(JSONObject jsonObject) throws JSONException {

            id = jsonObject.getString("a");
            title = jsonObject.getString("b");
            content = jsonObject.getString("c");
            category = jsonObject.getString("d");
            author = jsonObject.getString("e");
            updatedAt = jsonObject.getString("f");
        }
    }
}
