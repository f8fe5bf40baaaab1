/*
 * Exposes three required strings of a parsed reply under keys "y", "y0" and "ac"; each getter
 * throws JSONException when its key is absent.
 */
package com.zalriza.dkp.al.android.work.result;

import org.json.JSONException;

public class Work0ALifeResult extends HttpWorkResult {

    public Work0ALifeResult() {

    }

    public Work0ALifeResult(String data) throws JSONException {
        super(data);
    }

    public final String getFirstValue() throws JSONException {
        return data.getString("y");
    }

    public final String getSecondValue() throws JSONException {
        return data.getString("y0");
    }

    public final String getThirdValue() throws JSONException {
        return data.getString("ac");
    }
}
