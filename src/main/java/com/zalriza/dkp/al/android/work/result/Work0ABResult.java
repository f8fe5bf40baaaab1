/*
 * Wraps a parsed reply that needs nothing beyond what the base class holds.
 */
package com.zalriza.dkp.al.android.work.result;

import org.json.JSONException;

public class Work0ABResult extends HttpWorkResult {

    public Work0ABResult() {

    }

    public Work0ABResult(String data) throws JSONException {
        super(data);
    }
}
