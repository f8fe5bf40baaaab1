/*
 * Exposes two required strings of a parsed reply under keys "a" and "b"; each getter throws
 * JSONException when its key is missing.
 */
package com.zalriza.dkp.al.android.work.result;

import org.json.JSONException;

public class Work0AHResult extends HttpWorkResult {

    public Work0AHResult() {

    }

    public Work0AHResult(String data) throws JSONException {
        super(data);
    }

    public final String getFirstValue() throws JSONException {
        return data.getString("a");
    }
    public final String getSecondValue() throws JSONException {
        return data.getString("b");
    }
}
