/*
 * Exposes one required string of a parsed reply read from key "e", throwing JSONException when it
 * is absent.
 */
package com.zalriza.dkp.al.android.work.result;

import org.json.JSONException;

public class Work0A5Result extends HttpWorkResult {

    public Work0A5Result() {

    }

    public Work0A5Result(String data) throws JSONException {
        super(data);
    }

    public final String getValue() throws JSONException {
        return data.getString("e");
    }
}
