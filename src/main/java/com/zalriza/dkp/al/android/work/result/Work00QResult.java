/*
 * Reads a listing from the payload of an HTTP result: the array under a becomes TransBoxListItem
 * objects, and further keys give single values. Keys b to e are required, while f to i fall back
 * to an empty string or false when absent.
 */
package com.zalriza.dkp.al.android.work.result;

import com.zalriza.dkp.al.android.work.TransBoxListItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Work00QResult extends HttpWorkResult {
    public Work00QResult() {
        super();
    }

    public Work00QResult(String s) throws JSONException {
        super(s);
    }

    /**
     * Builds a new list on each call, one item per array element in order; an empty array gives an
     * empty list, and any bad element throws, discarding the rest.
     */
    public List<TransBoxListItem> getItems() throws JSONException {
        final List<TransBoxListItem> items = new ArrayList<TransBoxListItem>();
        final JSONArray list = data.getJSONArray("a");
        for (int i = 0; i < list.length(); i++) {
            final JSONObject item = list.getJSONObject(i);
            items.add(new TransBoxListItem(item));
        }
        return items;
    }

    public final String getB() throws JSONException {
        return data.getString("b");
    }

    public final String getC() throws JSONException {
        return data.getString("c");
    }

    public final String getD() throws JSONException {
        return data.getString("d");
    }

    public final boolean getE() throws JSONException {
        return data.getBoolean("e");
    }

    public final String getF() throws JSONException {
        return data.has("f") ? data.getString("f") : "";
    }

    public final boolean getG() throws JSONException {

        return data.has("g") ? data.getBoolean("g") : false;
    }

    public final boolean getH() throws JSONException {
        return data.has("h") ? data.getBoolean("h") : false;
    }

    public final String getI() throws JSONException {
        return data.has("i") ? data.getString("i") : "";
    }
}
