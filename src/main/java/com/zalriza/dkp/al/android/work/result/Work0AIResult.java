/*
 * Reads a required flag from "a" and required strings from "b" and "c" of a parsed reply; each
 * getter throws JSONException when its key is missing.
 */
package com.zalriza.dkp.al.android.work.result;

import org.json.JSONException;

public class Work0AIResult extends HttpWorkResult {

    public Work0AIResult() {

    }

    public Work0AIResult(String data) throws JSONException {
        super(data);
    }

    public final boolean getFlag() throws JSONException {
        return data.getBoolean("a");
    }
    public final String getSecondValue() throws JSONException {
        return data.getString("b");
    }
    public final String getThirdValue() throws JSONException {
        return data.getString("c");
    }
}
