/*
 * Reads a list of UnBoxingListItem objects and a string from the payload, turning JSON errors into
 * partial or empty values instead of exceptions.
 */
package com.zalriza.dkp.al.android.work.result;

import com.zalriza.dkp.al.android.work.UnBoxingListItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Work00TResult extends HttpWorkResult {
    public Work00TResult() {
        super();
    }

    public Work00TResult(String s) throws JSONException {
        super(s);
    }

    public List<UnBoxingListItem> getItems() throws JSONException {
        final List<UnBoxingListItem> items = new ArrayList<UnBoxingListItem>();
        // A missing array gives an empty list; a bad element stops the loop and keeps the items
        // built before it.
        try {
            final JSONArray list = data.getJSONArray("a");
            for (int i = 0; i < list.length(); i++) {
                final JSONObject item = list.getJSONObject(i);
                items.add(new UnBoxingListItem(item));
            }
        } catch (final JSONException e) {
        }
        return items;
    }

    public final String getB() throws JSONException {
        // A missing or non-string b yields an empty string.
        try {
            return data.getString("b");
        } catch (final JSONException e) {
            return "";
        }
    }
}
