/*
 * Holds the outcome of one HTTP exchange on top of the base work result: whether a connection was
 * made, the response code, the status string and an optional JSON payload. Success needs all three
 * checks to agree: no connection failure, a code of exactly 200, and the base class's own success
 * check. setSuccess and setFailure reset the HTTP fields to match. toJson and the string
 * constructor turn the same four keys into text and back, so a result can be stored and rebuilt.
 */
package com.zalriza.dkp.al.android.work.result;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpWorkResult extends WorkResult {
    private static String CODE_WC01 = "WC01";
    private static String CODE_WC02 = "WC02";
    private static String CODE_WC03 = "WC03";
    private static String CODE_WC04 = "WC04";
    public final int okCode = 200;

    public boolean canNotConnect = false;
    /**
     * Starts at 0, so a new result counts as an HTTP error until a code is set.
     */
    public int responseCode = 0;
    public JSONObject data = null;
    // a server that turns the request away for a while: nothing sets these yet (see notes/core.md)
    public boolean rejected = false;
    public int waitSeconds = 0;

    public HttpWorkResult() {

    }

    public HttpWorkResult(String s) throws JSONException {
        JSONObject j = new JSONObject(s);
        status = j.getString("JSON_KEY_id");
        canNotConnect = j.getBoolean("JSON_KEY_canNotConnect");
        responseCode = j.getInt("JSON_KEY_responseCode");
        // isNull is also true when the key is absent, so data stays null in both cases.
        if (!j.isNull("JSON_KEY_data")) {
            data = j.getJSONObject("JSON_KEY_data");
        }
    }

    public boolean isHttpError() {
        return okCode != responseCode;
    }

    @Override
    public void setSuccess() {
        super.setSuccess();
        canNotConnect = false;
        responseCode = okCode;
    }

    @Override
    public boolean isSuccess() {
        return !canNotConnect && !isHttpError() && super.isSuccess();
    }

    @Override
    public void setFailure() {
        super.setFailure();
        canNotConnect = false;
        responseCode = 0;
        data = null;
    }

    public boolean isWc01OrWc02() {
        return CODE_WC01.equals(status) || CODE_WC02.equals(status);
    }

    public boolean isWc04() {
        if (CODE_WC04.equals(status)) {
            return true;
        }
        return false;
    }

    public boolean isWc03() {
        if (CODE_WC03.equals(status)) {
            return true;
        }
        return false;
    }

    public String toJson() throws JSONException {
        JSONObject j = new JSONObject();
        j.put("JSON_KEY_id", status);
        j.put("JSON_KEY_canNotConnect", canNotConnect);
        j.put("JSON_KEY_responseCode", responseCode);
        if (data != null) {
            j.put("JSON_KEY_data", data);
        }
        return j.toString();
    }
}
