/*
 * Extends the HTTP result with one flag that is written into its JSON form but not read back by
 * this class.
 */
package com.zalriza.dkp.al.android.work.result;

import org.json.JSONException;
import org.json.JSONObject;

public class Work00CResult extends HttpWorkResult {
	private boolean needCreatePki = false;
	
	public Work00CResult() {

	}

	/**
	 * Setting the flag also marks the whole result successful, with code 200 and no connection
	 * failure.
	 */
	public final void setNeedCreatePki(boolean b) {
		needCreatePki = b;
		setSuccess();
	}
	
    @Override
    public String toJson() throws JSONException {
        // Same keys as the parent's toJson, plus the flag under its own key.
        JSONObject j = new JSONObject();
        j.put("JSON_KEY_id", status);
        j.put("JSON_KEY_canNotConnect", canNotConnect);
        j.put("JSON_KEY_responseCode", responseCode);
        if (data != null) {
            j.put("JSON_KEY_data", data);
        }
		j.put("JSON_KEY_needCreatePki", needCreatePki);
        return j.toString();
    }
}
