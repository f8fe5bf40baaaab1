package com.zalriza.dkp.al.android.x.tb01;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A TB01 reply: {"code": "" on success or the server's error code (e.g. W01060302), and the
 * payload under one-letter keys "a", "b", ...}.
 */
public class JsonResult {

	/** "" on success, else the server's error code. Never null. */
	public String code = "";

	private final JSONObject json;

	/** An empty success, for replies that carry no JSON (a binary download). */
	public JsonResult() {
		json = new JSONObject();
	}

	public JsonResult(String body) throws JSONException {
		json = new JSONObject(body);
		code = json.isNull("code") ? "" : json.optString("code", "");
	}

	public final boolean isSuccess() {
		return "".equals(code);
	}

	/** Null when absent or JSON null. Numbers and flags come back as their text. */
	public final String getString(String key) {
		if (json.isNull(key)) return null;
		return String.valueOf(json.opt(key));
	}

	public final boolean getBoolean(String key, boolean def) {
		if (json.isNull(key)) return def;
		Object v = json.opt(key);
		if (v instanceof Boolean) return (Boolean) v;
		return "true".equalsIgnoreCase(String.valueOf(v));
	}

	/** Null when absent; an object sent as JSON text is parsed. */
	public final JSONObject getJSONObject(String key) throws JSONException {
		if (json.isNull(key)) return null;
		Object v = json.opt(key);
		return v instanceof JSONObject ? (JSONObject) v : new JSONObject(String.valueOf(v));
	}

	/** Null when absent; an array sent as JSON text is parsed. */
	public final JSONArray getJSONArray(String key) throws JSONException {
		if (json.isNull(key)) return null;
		Object v = json.opt(key);
		return v instanceof JSONArray ? (JSONArray) v : new JSONArray(String.valueOf(v));
	}

	@Override
	public String toString() {
		return json.toString();
	}
}
