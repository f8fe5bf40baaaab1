/*
 * Exposes nine required strings of a parsed reply, one getter for each key from "a" to "i", each
 * throwing JSONException when its key is absent.
 */
package com.zalriza.dkp.al.android.work.result;

import org.json.JSONException;

/**
 * No constructor is declared, so only the implicit no-argument one exists, and data must be filled
 * through the base class before any getter runs.
 */
public class Work0129Result extends HttpWorkResult {

    public final String getValueA() throws JSONException {
        return data.getString("a");
    }
    public final String getValueB() throws JSONException {
        return data.getString("b");
    }
    public final String getValueC() throws JSONException {
        return data.getString("c");
    }
    public final String getValueD() throws JSONException {
        return data.getString("d");
    }
    public final String getValueE() throws JSONException {
        return data.getString("e");
    }
    public final String getValueF() throws JSONException {
        return data.getString("f");
    }
    public final String getValueG() throws JSONException {
        return data.getString("g");
    }
    public final String getValueH() throws JSONException {
        return data.getString("h");
    }
    public final String getValueI() throws JSONException {
        return data.getString("i");
    }
}
