package com.zalriza.dkp.al.android.x.tb01.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lenient reader of a server object: numbers and flags arrive as strings ("123", "true") or as
 * JSON values; an absent key, JSON null or an empty string gives the default.
 */
public class JsonParam {

	private final JSONObject json;

	public JsonParam(JSONObject json) throws JSONException {
		if (json == null) throw new JSONException("no object");
		this.json = json;
	}

	/** Null when the key is absent or JSON null. */
	public final String getString(String key) {
		if (!json.has(key) || json.isNull(key)) return null;
		return String.valueOf(json.opt(key));
	}

	public final long getLong(String key, long def) throws JSONException {
		String s = getString(key);
		if (s == null || s.length() == 0) return def;
		try {
			return Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			throw new JSONException(key + " is not a number: " + s);
		}
	}

	public final int getInt(String key, int def) throws JSONException {
		String s = getString(key);
		if (s == null || s.length() == 0) return def;
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			throw new JSONException(key + " is not a number: " + s);
		}
	}

	public final boolean getBoolean(String key, boolean def) {
		String s = getString(key);
		if (s == null || s.length() == 0) return def;
		return "true".equalsIgnoreCase(s) || "1".equals(s) || "Y".equalsIgnoreCase(s);
	}
}
