/*
 * Turns array "a" of a parsed reply into FAQ items, each copying six required strings from keys
 * "a" to "f", and also exposes a top-level string under "b".
 */
package com.zalriza.dkp.al.android.work.result;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Work0A4Result extends HttpWorkResult {

    public Work0A4Result() {

    }

    public Work0A4Result(String data) throws JSONException {
        super(data);
    }

    public List<FaqListItem> toFaqItems() throws JSONException {
        List<FaqListItem> result = new ArrayList<FaqListItem>();

        JSONArray jsonArray = data.getJSONArray("a");

        int nCount = jsonArray.length();
        // There is no try block, so one bad element or one missing key aborts the whole call with
        // JSONException, and no partial list is returned.
        for (int i=0; i<nCount; i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            FaqListItem faqListItem = new FaqListItem(jsonObject);
            result.add(faqListItem);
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
    public class FaqListItem {

        public String id;
        public String question;
        public String answer;
        public String category;
        public String sortOrder;
        public String updatedAt;

        public FaqListItem(JSONObject jsonObject) throws JSONException {

            id = jsonObject.getString("a");
            question = jsonObject.getString("b");
            answer = jsonObject.getString("c");
            category = jsonObject.getString("d");
            sortOrder = jsonObject.getString("e");
            updatedAt = jsonObject.getString("f");
        }
    }
}
