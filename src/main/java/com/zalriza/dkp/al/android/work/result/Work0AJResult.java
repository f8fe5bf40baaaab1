/*
 * Reads a required string from "a" and an optional one from "b" of a parsed reply, and lets
 * callers overwrite "b" in place.
 */
package com.zalriza.dkp.al.android.work.result;

import org.json.JSONException;

public class Work0AJResult extends HttpWorkResult {

    public Work0AJResult() {

    }

    public Work0AJResult(String data) throws JSONException {
        super(data);
    }

    public final String getFirstValue() throws JSONException {
        return data.getString("a");
    }
    /**
     * Returns null instead of throwing when "b" is missing, so callers must check for null.
     */
    public final String getOptionalSecondValue() throws JSONException {
        if (data.has("b")) {
            return data.getString("b");
        } else {
            return null;
        }
    }
    /**
     * Writes into the parsed data, so a later getOptionalSecondValue sees this value.
     */
    public final void setSecondValue(String secondValue) throws JSONException {
        // Passing null removes the "b" entry, after which getOptionalSecondValue returns null.
        data.put("b", secondValue);
    }
}
