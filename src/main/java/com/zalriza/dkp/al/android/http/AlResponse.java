/*
 * Parses a JSON object whose "result" string is required and whose "data" object is optional, and
 * keeps both for the getters.
 */
package com.zalriza.dkp.al.android.http;

import org.json.JSONObject;

/**
 * Custom Json schema.
 */
public final class AlResponse {

    private String result;

    private JSONObject data;

    ///////////////////////////////////////////
    // getter

    public final String getResult() { return this.result; }
    public final JSONObject getData() { return this.data; }

    ///////////////////////////////////////////
    // parse method

    public final void parse(String json_text) throws Exception {
        JSONObject json_root = null;

        json_root = new JSONObject(json_text);

        this.result = json_root.getString("result");

        // Without a "data" key, data keeps its previous value, which is null on a fresh instance.
        // A missing "result" key makes getString throw before this point.
        if (json_root.has("data")) {
            this.data = json_root.getJSONObject("data");
        }
    }

}
