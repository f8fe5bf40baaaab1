/*
 * Holds five kinds of preview as Base64 strings in the inherited data object under fixed keys,
 * plus optional extra and account fields read from a reply. Each set method turns a preview object
 * into Base64 and stores it, creating data first when none exists, so a result built with the
 * no-argument constructor can be filled before it is read; the matching get methods read the same
 * keys back.
 */
package com.zalriza.dkp.al.android.work.result;

import com.zalriza.dkp.al.android.work.box.TransBoxPreviewAudio;
import com.zalriza.dkp.al.android.work.box.TransBoxPreviewDoc;
import com.zalriza.dkp.al.android.work.box.TransBoxPreviewImage;
import com.zalriza.dkp.al.android.work.box.TransBoxPreviewText;
import com.zalriza.dkp.al.android.work.box.TransBoxPreviewVideo;

import org.json.JSONException;
import org.json.JSONObject;

public class Work0ARResult extends HttpWorkResult {

	public Work0ARResult() {
	}

	public Work0ARResult(String resultBody) throws JSONException {
		super(resultBody);
	}

	/**
	 * Text, doc and audio previews are encoded with toBase64("UTF-8") while image and video use
	 * the no-argument toBase64; an exception from encoding passes to the caller and nothing is
	 * stored for that key.
	 */
	public final void setTextPreview(TransBoxPreviewText textPreview) throws Exception {
		if (data == null) {
			data = new JSONObject();
		}
		data.put("KEY_BASE64_PREVIEW_TEXT", textPreview.toBase64("UTF-8"));
	}

	public final void setImagePreview(TransBoxPreviewImage imagePreview) throws Exception {
		if (data == null) {
			data = new JSONObject();
		}
		data.put("KEY_BASE64_PREVIEW_IMAGE", imagePreview.toBase64());
	}

	public final void setVideoPreview(TransBoxPreviewVideo videoPreview) throws Exception {
		if (data == null) {
			data = new JSONObject();
		}
		data.put("KEY_BASE64_PREVIEW_VIDEO", videoPreview.toBase64());
	}

	public final void setDocPreview(TransBoxPreviewDoc docPreview) throws Exception {
		if (data == null) {
			data = new JSONObject();
		}
		data.put("KEY_BASE64_PREVIEW_DOC", docPreview.toBase64("UTF-8"));
	}

	public final void setAudioPreview(TransBoxPreviewAudio audioPreview) throws Exception {
		if (data == null) {
			data = new JSONObject();
		}
		data.put("KEY_BASE64_PREVIEW_AUDIO", audioPreview.toBase64("UTF-8"));
	}

	/**
	 * These throw JSONException when the preview was never set, unlike the extra getters below,
	 * which return null for an absent key.
	 */
	public final String getTextPreview() throws JSONException {
		return data.getString("KEY_BASE64_PREVIEW_TEXT");
	}

	public final String getImagePreview() throws JSONException {
		return data.getString("KEY_BASE64_PREVIEW_IMAGE");
	}

	public final String getVideoPreview() throws JSONException {
		return data.getString("KEY_BASE64_PREVIEW_VIDEO");
	}

	public final String getDocPreview() throws JSONException {
		return data.getString("KEY_BASE64_PREVIEW_DOC");
	}

	public final String getAudioPreview() throws JSONException {
		return data.getString("KEY_BASE64_PREVIEW_AUDIO");
	}

	public final String getExtra() throws JSONException {
		if (data.has("y")) {
			return data.getString("y");
		}
		return null;
	}

	public final String getExtra0() throws JSONException {
		if (data.has("y0")) {
			return data.getString("y0");
		}
		return null;
	}

	public final String getExtra1() throws JSONException {
		if (data.has("y1")) {
			return data.getString("y1");
		}
		return null;
	}

	public final String getAccountId() throws JSONException {
		if (data.has("ac")) {
			return data.getString("ac");
		}
		return null;
	}

}
