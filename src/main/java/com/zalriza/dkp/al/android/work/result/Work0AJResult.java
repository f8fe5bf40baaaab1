package com.zalriza.dkp.al.android.work.result;

import org.json.JSONException;

/**
 * Only "a" is required; "b" is optional.
 */
public class Work0AJResult extends HttpWorkResult {

    public Work0AJResult() {

    }

    public Work0AJResult(String data) throws JSONException {
        super(data);
    }

    public final String getFirstValue() throws JSONException {
        return json.getString("a");
    }
    /**
     * Returns null when "b" is absent, instead of throwing.
     */
    public final String getOptionalSecondValue() throws JSONException {
        if (json.has("b")) {
            return json.getString("b");
        } else {
            return null;
        }
    }
    /**
     * Writes into the parsed json, so a later getOptionalSecondValue sees this value.
     */
    public final void setSecondValue(String secondValue) throws JSONException {
        json.put("b", secondValue);
    }
}
