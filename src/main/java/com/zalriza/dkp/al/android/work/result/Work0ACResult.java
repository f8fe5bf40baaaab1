/*
 * Wraps a parsed reply that needs nothing beyond what the base class holds.
 */
package com.zalriza.dkp.al.android.work.result;

import org.json.JSONException;

public class Work0ACResult extends HttpWorkResult {

    public Work0ACResult() {

    }

    public Work0ACResult(String data) throws JSONException {
        super(data);
    }
}
