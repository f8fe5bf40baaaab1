/*
 * Wraps a parsed reply that needs nothing beyond what the base class holds.
 */
package com.zalriza.dkp.al.android.work.result;

import org.json.JSONException;

public class Work0124Result extends HttpWorkResult {

    public Work0124Result() {

    }

    public Work0124Result(String data) throws JSONException {
        super(data);
    }
}
