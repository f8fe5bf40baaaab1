/*
 * Wraps a parsed reply that needs nothing beyond what the base class holds.
 */
package com.zalriza.dkp.al.android.work.result;

import org.json.JSONException;

public class Work0AAResult extends HttpWorkResult {

    public Work0AAResult() {

    }

    public Work0AAResult(String data) throws JSONException {
        super(data);
    }
}
