/*
 * Reads required strings from "a" and "b"; with no constructor declared, data must be set through
 * the base class first.
 */
package com.zalriza.dkp.al.android.work.result;

import org.json.JSONException;

public class Work0AMResult extends HttpWorkResult {

    public final String getFirstValue() throws JSONException {
        return data.getString("a");
    }

    public final String getSecondValue() throws JSONException {
        return data.getString("b");
    }
}
