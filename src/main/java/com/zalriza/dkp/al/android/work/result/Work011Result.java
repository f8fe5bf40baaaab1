/*
 * Exposes three required strings of a parsed reply under keys "a", "b" and "c"; each getter throws
 * JSONException when its key is missing.
 */
package com.zalriza.dkp.al.android.work.result;

import org.json.JSONException;

public class Work011Result extends HttpWorkResult {

    public Work011Result() {

    }

    public Work011Result(String data) throws JSONException {
        super(data);
    }

    public final String getFirstValue() throws JSONException {
        return data.getString("a");
    }

    public final String getSecondValue() throws JSONException {
        return data.getString("b");
    }

    public final String getThirdValue() throws JSONException {
        return data.getString("c");
    }
}
