/*
 * Wraps a parsed reply that needs nothing beyond what the base class holds.
 */
package com.zalriza.dkp.al.android.work.result;

import org.json.JSONException;

public class Work0AFResult extends HttpWorkResult {

    public Work0AFResult() {

    }

    public Work0AFResult(String data) throws JSONException {
        super(data);
    }
}
