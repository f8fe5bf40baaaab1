/*
 * Adds nothing to the HTTP result but the empty and stored-JSON constructors.
 */
package com.zalriza.dkp.al.android.work.result;

import org.json.JSONException;

public class Work00WResult extends HttpWorkResult {
    public Work00WResult() {
        super();
    }

    public Work00WResult(String s) throws JSONException {
        super(s);
    }
}
