/*
 * Exposes one required string of a parsed reply under key "a", throwing JSONException when it is
 * absent.
 */
package com.zalriza.dkp.al.android.work.result;

import org.json.JSONException;

public class Work0AKResult extends HttpWorkResult {

    public Work0AKResult() {

    }

    public Work0AKResult(String data) throws JSONException {
        super(data);
    }

    public final String getValue() throws JSONException {
        return data.getString("a");
    }
}
